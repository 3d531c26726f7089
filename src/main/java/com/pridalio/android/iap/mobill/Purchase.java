/*
 * Wraps one purchase record's JSON and exposes its fields through getters that read the object on
 * demand; equals and hashCode use the JSON text captured at construction.
 */
package com.pridalio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class Purchase {

    private final String jsonString;
    private final JSONObject json;

    Purchase(@NonNull JSONObject json) {
        jsonString = json.toString();
        this.json = json;
    }

    public String getUserId() {
        // The string getters return an empty string, not null, when their key is missing.
        return json.optString("userId");
    }

    public String getPaymentSeq() {
        return json.optString("paymentSeq");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("productType");
    }

    public String getPaymentId() {
        return json.optString("paymentId");
    }

    public String getOriginalPaymentId() {
        return json.optString("originalPaymentId");
    }

    public String getAccessToken() {
        return json.optString("accessToken");
    }

    public float getPrice() {
        // optDouble gives NaN when price is missing or not numeric, and the cast keeps it NaN, so
        // test with Float.isNaN.
        return (float) json.optDouble("price");
    }

    public String getCurrency() {
        return json.optString("currency");
    }

    public String getSpecialPurchaseType() {
        return json.optString("specialPurchaseType");
    }

    public long getPurchaseTimeMillis() {
        // Both time getters return 0 when their key is missing or not a number, which callers
        // cannot tell apart from a stored 0.
        return json.optLong("purchaseTimeMillis");
    }

    public long getExpiryTimeMillis() {
        return json.optLong("expiryTimeMillis");
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        Purchase that = (Purchase) o;
        return TextUtils.equals(jsonString, that.jsonString);
    }

    @Override
    public String toString() {
        return "MobillPurchase: " + jsonString;
    }
}
