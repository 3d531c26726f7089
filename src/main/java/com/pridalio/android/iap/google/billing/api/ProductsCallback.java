package com.pridalio.android.iap.google.billing.api;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Receives the load result. The product list may be null, so check it before use.
 */
public interface ProductsCallback {
    void onProductsLoaded(int responseCode, @Nullable List<BillingProduct> billingProducts);
}
