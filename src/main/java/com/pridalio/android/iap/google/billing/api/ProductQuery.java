/*
 * Holds a product type and a list of product IDs, filled in through the nested Builder; build
 * copies the builder's ID list into the new query.
 */
package com.pridalio.android.iap.google.billing.api;

import java.util.ArrayList;
import java.util.List;

public class ProductQuery {

    private String productType;

    private List<String> productIds;

    public String getProductType() {
        return productType;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        private List<String> productIds;

        private Builder() {
        }

        public Builder setProductIds(List<String> productIds) {
            this.productIds = productIds;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public ProductQuery build() {
            ProductQuery query = new ProductQuery();
            query.productType = productType;
            // The copy means later edits to the caller's list do not reach the query; the
            // ArrayList constructor throws NullPointerException if setProductIds was never called.
            query.productIds = new ArrayList<>(productIds);
            return query;
        }
    }
}
