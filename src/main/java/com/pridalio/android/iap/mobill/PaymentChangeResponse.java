/*
 * Reply to a payment status change; its caller checks only the failure state from MobillResponse.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class PaymentChangeResponse extends MobillResponse {
    PaymentChangeResponse(@NonNull String json) throws JSONException {
        super(json);
    }
}
