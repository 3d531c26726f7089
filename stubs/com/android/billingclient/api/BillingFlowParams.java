/*
 * Stand-in for the Google Play billing library (com.android.billingclient), which no reachable
 * registry serves: only the members that com.pridalio.android.iap.google.billing calls.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {
    private String sku;
    private String skuType;
    private String developerPayload;

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
