/*
 * Immutable set of values sent when reporting a purchase: product ID, purchase data with an
 * optional signature, price with currency, user ID and country code, plus an optional payment
 * sequence. Instances come only from the nested Builder, whose build checks the required strings
 * before calling the private constructor. Price is not checked and stays 0 unless it is set.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Preconditions;

public class PurchaseRequest {

    @NonNull
    private final String productId;

    @Nullable
    private final String paymentSequence;

    @NonNull
    private final String purchaseData;

    /**
     * Optional; build does not check it, so a request may carry no signature.
     */
    @Nullable
    private final String dataSignature;

    /**
     * Defaults to 0.0 when setPrice is never called, and any value, including a negative one or
     * NaN, passes build.
     */
    private final float price;

    @NonNull
    private final String currency;

    @NonNull
    private final String userId;

    @NonNull
    private final String countryCode;

    private PurchaseRequest(@NonNull String productId,
                            @Nullable String paymentSequence,
                            @NonNull String purchaseData,
                            @Nullable String dataSignature,
                            float price,
                            @NonNull String currency,
                            @NonNull String userId,
                            @NonNull String countryCode) {
        this.paymentSequence = paymentSequence;
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
        this.price = price;
        this.currency = currency;
        this.userId = userId;
        this.countryCode = countryCode;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    @Nullable
    public String getDataSignature() {
        return dataSignature;
    }

    public float getPrice() {
        return price;
    }

    @NonNull
    public String getCurrency() {
        return currency;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getCountryCode() {
        return countryCode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        @Nullable
        private String productId;

        @Nullable
        private String paymentSequence;

        @Nullable
        private String purchaseData;

        @Nullable
        private String dataSignature;

        private float price;

        @Nullable
        private String currency;

        @Nullable
        private String userId;

        @Nullable
        private String countryCode;

        private Builder() {
            // only builder
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public Builder setDataSignature(@NonNull String dataSignature) {
            this.dataSignature = dataSignature;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setCurrency(@NonNull String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setCountryCode(@NonNull String code) {
            this.countryCode = code;
            return this;
        }

        /**
         * build can be called more than once; each call copies the current builder values into a
         * new, separate request, so changing the builder afterward does not affect earlier
         * results.
         */
        public PurchaseRequest build() {
            Preconditions.checkNotNullOrEmpty(productId, "Product ID cannot be null.");
            // purchaseData and currency go through checkNotNull rather than checkNotNullOrEmpty,
            // so unlike the other required strings they are not checked for being empty.
            Preconditions.checkNotNull(purchaseData, "Purchase data cannot be null.");
            Preconditions.checkNotNull(currency, "Price currency code cannot be null.");
            Preconditions.checkNotNullOrEmpty(userId, "User ID cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(countryCode, "Country code cannot be null or empty.");

            // Arguments follow the constructor's order, with the two nullable values,
            // paymentSequence and dataSignature, second and fourth; swapping two String arguments
            // here would still compile.
            return new PurchaseRequest(productId, paymentSequence, purchaseData, dataSignature, price, currency, userId, countryCode);
        }
    }
}
