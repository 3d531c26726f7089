package com.pridalio.android.json;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON array of maps (as JSON objects) and plain values.
 */
public class JsonArrayWrapper {

    @NonNull
    private final JSONArray array = new JSONArray();

    public JsonArrayWrapper(@NonNull List<?> values) throws JSONException {
        for (Object value : values) {
            array.put(value instanceof Map ? new JSONObject((Map<?, ?>) value) : JSONObject.wrap(value));
        }
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
