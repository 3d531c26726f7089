package com.pridalio.android.iap.google.billing.api;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Receives the load result. The purchase list may be null, so check it before use.
 */
public interface PurchasesCallback {
    void onPurchasesLoaded(int responseCode, @Nullable List<BillingPurchase> purchases);
}
