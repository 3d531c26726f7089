/*
 * Wraps the verification reply; the verified purchase is built from its result object.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class VerifyPurchaseResponse extends MobillResponse {
    VerifyPurchaseResponse(@NonNull String json) throws JSONException {
        super(json);
    }

    @NonNull
    Purchase getPurchase() throws JSONException {
        // A missing or non-object result throws JSONException.
        return new Purchase(getBody().getJSONObject("result"));
    }
}
