/*
 * Response type that adds nothing to MobillResponse, for replies read only through the base class.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class MobillEmptyResponse extends MobillResponse {
    MobillEmptyResponse(@NonNull String json) throws JSONException {
        super(json);
    }
}
