/*
 * Each typed put method boxes its value and forwards it to putSafe, which calls JSONObject.put
 * and, when that throws, logs the key and reason at debug level instead of passing the exception
 * on.
 */
package com.pridalio.android.unity.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts values into a JSON object; a value that JSON refuses, such as NaN, is left out.
 */
public class JsonUtils {

    public static void putStringSafe(@NonNull JSONObject json, @NonNull String key, @Nullable String value) {
        putSafe(json, key, value);
    }

    public static void putBooleanSafe(@NonNull JSONObject json, @NonNull String key, boolean value) {
        putSafe(json, key, value);
    }

    public static void putFloatSafe(@NonNull JSONObject json, @NonNull String key, float value) {
        // A NaN or infinite float makes JSONObject.put throw, so the key stays absent and only a
        // log line records it.
        putSafe(json, key, value);
    }

    public static void putLongSafe(@NonNull JSONObject json, @NonNull String key, long value) {
        putSafe(json, key, value);
    }

    private static void putSafe(@NonNull JSONObject json, @NonNull String key, @Nullable Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            UnityLog.d("JsonUtils", "Left out " + key + ": " + e.getMessage());
        }
    }
}
