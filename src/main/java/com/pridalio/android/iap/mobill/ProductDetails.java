/*
 * Wraps one product's JSON object and reads its fields on demand; getters return an empty string
 * when a key is missing. Equality and hashing use the JSON text captured at construction.
 */
package com.pridalio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ProductDetails {

    private final String jsonString;
    private final JSONObject json;

    ProductDetails(@NonNull JSONObject json) {
        jsonString = json.toString();
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductSeq() {
        return json.optString("productSeq");
    }

    public String getProductType() {
        return json.optString("productType");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public boolean isInUse() {
        String usingStatus = json.optString("usingStatus");

        // Matches USE in any letter case; a missing usingStatus yields an empty string and so
        // false.
        return (usingStatus != null) && usingStatus.equalsIgnoreCase("USE");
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

        ProductDetails that = (ProductDetails) o;
        // Equality is an exact string comparison of the JSON text each instance captured when it
        // was created.
        return TextUtils.equals(jsonString, that.jsonString);
    }

    @Override
    public String toString() {
        return "MobillProductDetails: " + jsonString;
    }
}
