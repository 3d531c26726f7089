/*
 * Read-only view of a Play SkuDetails; each getter returns the matching SkuDetails value
 * unchanged, under the product naming used by the rest of the SDK.
 */
package com.pridalio.android.iap.google.billing.api;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;

/**
 * The Google Play details of a product: title, description, price and periods.
 */
public class BillingProduct {

    @NonNull
    private final SkuDetails skuDetails;

    public BillingProduct(@NonNull SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public String getProductId() {
        return skuDetails.getSku();
    }

    /** The billing type, "inapp" or "subs". */
    public String getProductType() {
        return skuDetails.getType();
    }

    public String getProductTitle() {
        return skuDetails.getTitle();
    }

    public String getProductDescription() {
        return skuDetails.getDescription();
    }

    /**
     * Price in micro-units, where 1,000,000 equals one unit: 1,990,000 is 1.99 in the currency
     * given by getPriceCurrencyCode.
     */
    public long getPriceAmountMicros() {
        return skuDetails.getPriceAmountMicros();
    }

    public String getPriceCurrencyCode() {
        return skuDetails.getPriceCurrencyCode();
    }

    /**
     * The store's formatted price text, including the currency symbol, unlike the numeric micros.
     */
    public String getLocalizedPrice() {
        return skuDetails.getPrice();
    }

    /**
     * Meaningful for "subs" products; Play gives these as ISO 8601 periods such as P1M.
     */
    public String getSubscriptionPeriod() {
        return skuDetails.getSubscriptionPeriod();
    }

    public String getFreeTrialPeriod() {
        return skuDetails.getFreeTrialPeriod();
    }
}
