package com.pridalio.android.iap.google.billing.api;

import java.util.List;

/**
 * Receives the response code together with the loaded purchases.
 */
public interface PurchasesCallback {
    void onPurchasesLoaded(int responseCode, List<BillingPurchase> purchases);
}
