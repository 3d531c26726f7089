package com.pridalio.android.iap.google.billing.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase: the purchase data (JSON) and its signature.
 */
public class BillingPurchase {

    @NonNull
    private final String purchaseData;
    @Nullable
    private final String dataSignature;
    @NonNull
    private final JSONObject json;

    /**
     * @throws JSONException if the purchase data is not a JSON object
     */
    public BillingPurchase(@NonNull String purchaseData, @Nullable String dataSignature) throws JSONException {
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
        this.json = new JSONObject(purchaseData);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    /** The payment ID of a Google Play purchase is its order ID. */
    public String getPaymentId() {
        return getOrderId();
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    @Nullable
    public String getDataSignature() {
        return dataSignature;
    }

    /** The receipt sent for verification is the purchase data. */
    @NonNull
    public String getReceipt() {
        return purchaseData;
    }

    @Override
    public String toString() {
        return "BillingPurchase: " + purchaseData;
    }
}
