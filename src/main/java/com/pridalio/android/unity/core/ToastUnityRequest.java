/*
 * Parses the JSON text from Unity into a request that cannot be changed: fromJson reads the
 * header, an optional callback and an optional payload, and UnityPlugin then matches the parsed
 * URI against its actions.
 */
package com.pridalio.android.unity.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request from Unity: {@code {"header":{"uri":...,"transactionId":...,"callback":{"objectName":...,
 * "methodName":...}},"payload":{...}}}, callback and payload optional.
 */
public class ToastUnityRequest {

    @NonNull
    private final ToastUnityUri uri;
    @NonNull
    private final String transactionId;
    @Nullable
    private final UnityCallbackInfo callback;
    @Nullable
    private final JSONObject payload;

    private ToastUnityRequest(@NonNull ToastUnityUri uri, @NonNull String transactionId,
                              @Nullable UnityCallbackInfo callback, @Nullable JSONObject payload) {
        this.uri = uri;
        this.transactionId = transactionId;
        this.callback = callback;
        this.payload = payload;
    }

    /**
     * @throws JSONException if the text is not a request
     */
    @NonNull
    static ToastUnityRequest fromJson(@NonNull String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // getJSONObject and getString throw JSONException when header or uri is missing, and
        // UnityPlugin turns that into an INVALID_PARAMETER reply.
        JSONObject header = root.getJSONObject("header");
        // A callback object, when present, must carry both objectName and methodName, or the whole
        // parse fails.
        JSONObject callback = header.optJSONObject("callback");
        return new ToastUnityRequest(
                ToastUnityUri.parse(header.getString("uri")),
                header.optString("transactionId"),
                callback != null
                        ? new UnityCallbackInfo(callback.getString("objectName"), callback.getString("methodName"))
                        : null,
                root.optJSONObject("payload"));
    }

    @NonNull
    public ToastUnityUri getUri() {
        return uri;
    }

    @NonNull
    public String getTransactionId() {
        return transactionId;
    }

    @Nullable
    public UnityCallbackInfo getCallback() {
        return callback;
    }

    @Nullable
    public JSONObject getPayload() {
        return payload;
    }
}
