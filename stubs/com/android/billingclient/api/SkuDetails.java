/*
 * Stand-in for the Google Play billing library (com.android.billingclient), which no reachable
 * registry serves: only the members that com.pridalio.android.iap.google.billing calls.
 */
package com.android.billingclient.api;

import org.json.JSONObject;

/** A product's store details, read from the store price of a catalog product. */
public final class SkuDetails {
    private final JSONObject product;
    private final JSONObject store;

    SkuDetails(JSONObject product) {
        this.product = product;
        this.store = product.optJSONObject("store");
    }

    public String getSku() {
        return product.optString("productId");
    }

    public String getType() {
        return com.pridalio.stub.Catalog.billingType(product.optString("productType"));
    }

    public String getTitle() {
        return product.optString("productName");
    }

    public String getDescription() {
        return product.optString("productName");
    }

    public long getPriceAmountMicros() {
        return store.optLong("priceAmountMicros");
    }

    public String getPriceCurrencyCode() {
        return store.optString("priceCurrencyCode");
    }

    public String getPrice() {
        return store.optString("localizedPrice");
    }

    public String getSubscriptionPeriod() {
        return store.optString("subscriptionPeriod");
    }

    public String getFreeTrialPeriod() {
        return store.optString("freeTrialPeriod");
    }
}
