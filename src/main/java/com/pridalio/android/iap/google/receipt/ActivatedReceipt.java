package com.pridalio.android.iap.google.receipt;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The developer payload that older versions of the SDK attached to other purchases: Base64
 * (NO_WRAP) of a JSON object with the user ID.
 */
public class ActivatedReceipt {

    @NonNull
    private final String userId;

    /**
     * @throws JSONException if the payload is not such a JSON object or has no user ID
     */
    public ActivatedReceipt(@NonNull String encodedPayload) throws JSONException {
        userId = new JSONObject(new String(Base64.decode(encodedPayload, Base64.NO_WRAP))).getString("userId");
    }

    @NonNull
    public String getUserId() {
        return userId;
    }
}
