package com.pridalio.android.iap.google.billing.api;

import java.util.List;

/**
 * Receives the response code together with the loaded products.
 */
public interface ProductsCallback {
    void onProductsLoaded(int responseCode, List<BillingProduct> products);
}
