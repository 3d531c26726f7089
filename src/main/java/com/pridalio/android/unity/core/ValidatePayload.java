package com.pridalio.android.unity.core;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ValidatePayload {

    /** Returns true when the payload has every key. */
    public static boolean hasParameters(@NonNull JSONObject payload, String... keys) {
        for (String key : keys) {
            if (!payload.has(key)) {
                return false;
            }
        }
        return true;
    }
}
