/*
 * Wraps the product-list reply and exposes its result object as a ProductListResult.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class ProductListResponse extends MobillResponse {
    ProductListResponse(@NonNull String json) throws JSONException {
        super(json);
    }

    @NonNull
    ProductListResult getResult() throws JSONException {
        // Throws JSONException when result is missing or is not an object.
        return new ProductListResult(getBody().getJSONObject("result"));
    }
}
