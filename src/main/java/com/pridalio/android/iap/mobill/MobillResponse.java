/*
 * Parses a backend reply once, at construction, and answers questions about it: the header's
 * result code and message, an optional trace error nested under result, and whether the call
 * succeeded. A reply without a header object makes the constructor throw JSONException.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class MobillResponse {
    @NonNull
    private final String rawJson;

    @NonNull
    private final JSONObject body;

    @NonNull
    private final JSONObject header;

    @Nullable
    private JSONObject traceError;

    MobillResponse(@NonNull String rawJson) throws JSONException {
        this.rawJson = rawJson;

        body = new JSONObject(this.rawJson);
        header = body.getJSONObject("header");

        JSONObject result = body.optJSONObject("result");
        if (result != null) {
            traceError = result.optJSONObject("traceError");
        }
    }

    int getResultCode() {
        // Falls back to 9 when resultCode is absent or not numeric.
        return header.optInt("resultCode", 9);
    }

    @Nullable
    String getResultMessage() {
        return header.optString("resultMessage");
    }

    boolean hasTraceError() {
        return (traceError != null);
    }

    int getTraceErrorCode() {
        // Returns 0 when there is no trace error, so use hasTraceError to tell that apart from a
        // real code 0.
        return (traceError != null) ? traceError.optInt("code") : 0;
    }

    @Nullable
    String getTraceErrorMessage() {
        return (traceError != null) ? traceError.optString("message") : null;
    }

    boolean isSuccessful() {
        // Success needs both resultCode 0 and isSuccessful true; a header with resultCode 0 but no
        // isSuccessful key counts as failed, because optBoolean defaults to false.
        return (getResultCode() == 0) && (header.optBoolean("isSuccessful"));
    }

    boolean isFailed() {
        return !isSuccessful();
    }

    @NonNull
    public JSONObject getBody() {
        return body;
    }

    @Nullable
    public String toPrettyString(int indentSpaces) {
        try {
            return body.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return rawJson;
    }
}
