package com.pridalio.android.json;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array of maps (as JSON objects) and plain values.
 */
public class JsonArrayWrapper {

    @NonNull
    private final JSONArray array;

    public JsonArrayWrapper(@NonNull List<?> values) throws JSONException {
        // JSONArray wraps each map as a JSON object.
        array = new JSONArray(values);
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
