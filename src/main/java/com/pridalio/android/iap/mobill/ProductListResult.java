/*
 * Reads the app ID, the app status and the product list from the result object of a product-list
 * reply.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductListResult {
    private final JSONObject result;
    /**
     * Text snapshot taken at construction and used only by toString.
     */
    private final String json;

    ProductListResult(@NonNull JSONObject result) {
        this.json = result.toString();
        this.result = result;
    }

    String getAppId() {
        // optString returns an empty string when appId is absent.
        return result.optString("appId");
    }

    boolean isUsing() {
        String status = result.optString("appUsingStatus");
        // The status must equal USE ignoring case; a missing status reads as empty and counts as
        // not in use.
        return status != null && status.equalsIgnoreCase("USE");
    }

    @NonNull
    List<ProductDetails> getProducts() throws JSONException {
        // A missing productList throws JSONException; an empty one yields an empty list.
        JSONArray products = result.getJSONArray("productList");
        List<ProductDetails> list = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject json = products.getJSONObject(i);
            if (json != null) {
                list.add(new ProductDetails(json));
            }
        }

        return list;
    }

    @Override
    public String toString() {
        return "QueryProductDetailsResult: " + json;
    }
}
