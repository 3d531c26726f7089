/*
 * Carries the payment sequence, target purchase status and access token for a status change; the
 * Builder fills one instance directly, and build checks that all three are set before returning
 * it.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.pridalio.android.util.Preconditions;

public class PaymentChangeParams {

    private String mPaymentSequence;

    private String mPurchaseStatus;

    private String mAccessToken;

    @NonNull
    public String getPaymentSequence() {
        return mPaymentSequence;
    }

    @NonNull
    public String getPurchaseStatus() {
        return mPurchaseStatus;
    }

    @NonNull
    public String getAccessToken() {
        return mAccessToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder writes into this single object, so build returns it rather than a copy;
         * setters called after build change the returned params, and every build call returns the
         * same instance.
         */
        private final PaymentChangeParams mParams;

        private Builder() {
            mParams = new PaymentChangeParams();
        }

        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            mParams.mPaymentSequence = paymentSequence;

            return this;
        }

        public Builder setPurchaseStatus(@NonNull String purchaseStatus) {
            mParams.mPurchaseStatus = purchaseStatus;

            return this;
        }

        public Builder setAccessToken(@NonNull String accessToken) {
            mParams.mAccessToken = accessToken;

            return this;
        }

        public PaymentChangeParams build() {
            // These checks back the @NonNull getters; they run in order, so a missing sequence is
            // reported before a missing status or token.
            Preconditions.checkNotNullOrEmpty(mParams.mPaymentSequence, "Payment sequence cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(mParams.mPurchaseStatus, "Purchase status cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(mParams.mAccessToken, "Access token cannot be null or empty.");

            return mParams;
        }
    }
}
