/*
 * Carries the product ID, billing type and developer payload that
 * BillingClientWrapper.launchBillingFlow copies into BillingFlowParams. The builder writes
 * straight into one instance and build returns that same instance. Setters called after build
 * therefore change an object already built, and repeated build calls return the same object.
 */
package com.pridalio.android.iap.google.billing.api;

/**
 * The product and developer payload of a Google Play purchase flow.
 */
public class PurchaseFlowParams {

    private String productId;

    private String productType;

    private String developerPayload;

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The one instance this builder fills; fields that are never set stay null.
         */
        private final PurchaseFlowParams params = new PurchaseFlowParams();

        private Builder() {
        }

        public Builder setProductId(String productId) {
            params.productId = productId;
            return this;
        }

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public PurchaseFlowParams build() {
            return params;
        }
    }
}
