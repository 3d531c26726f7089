/*
 * Stand-in for the Google Play billing library (com.android.billingclient), which no reachable
 * registry serves: only the members that com.pridalio.android.iap.google.billing calls.
 */
package com.android.billingclient.api;

import org.json.JSONObject;

/** A purchase that the store holds: its JSON data and the store's signature of it. */
public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    final String skuType;

    Purchase(String originalJson, String signature, String skuType) throws org.json.JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
        this.skuType = skuType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
}
