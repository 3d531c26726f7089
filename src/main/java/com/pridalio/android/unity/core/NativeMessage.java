/*
 * Assembles the JSON reply sent back to Unity: a Builder collects header fields and payload
 * entries, and build() wraps them in a new root object, after which a NativeMessage only yields
 * its text through toString. The three factory methods differ only in where uri and transactionId
 * come from: a UnityAction, a parsed request, or plain strings.
 */
package com.pridalio.android.unity.core;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply or callback message to Unity: {@code {"header":{"uri":...,"transactionId":...,
 * "isSuccessful":...,"resultCode":...,"resultMessage":...},"payload":{...}}}.
 */
public class NativeMessage {

    @NonNull
    private final JSONObject json;

    private NativeMessage(@NonNull JSONObject json) {
        this.json = json;
    }

    @NonNull
    public static Builder newBuilder(@NonNull UnityAction action) {
        // Uses the ID that the action stored in its most recent handle call, so it matches the
        // current request only while that action is handling it.
        return new Builder(action.getUri().toString(), action.getTransactionId());
    }

    @NonNull
    public static Builder newBuilder(@NonNull ToastUnityRequest request) {
        return new Builder(request.getUri().toString(), request.getTransactionId());
    }

    @NonNull
    public static Builder newBuilder(@NonNull String uri, @NonNull String transactionId) {
        return new Builder(uri, transactionId);
    }

    @NonNull
    @Override
    public String toString() {
        return json.toString();
    }

    /** Builds a successful message with code 0 unless set otherwise. */
    public static class Builder {
        private final String uri;
        private final String transactionId;
        private boolean successful = true;
        private int resultCode = 0;
        /**
         * setSuccess(false) changes neither code nor message, so a failure keeps code 0 and
         * "Success" unless both are also set.
         */
        private String resultMessage = "Success";
        /**
         * The same payload object goes into every message this builder builds, so a later put also
         * changes messages already built.
         */
        private final JSONObject payload = new JSONObject();

        private Builder(@NonNull String uri, @NonNull String transactionId) {
            this.uri = uri;
            this.transactionId = transactionId;
        }

        public Builder setSuccess(boolean successful) {
            this.successful = successful;
            return this;
        }

        public Builder setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setResultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
            return this;
        }

        public Builder put(@NonNull String key, Object value) {
            try {
                payload.put(key, value);
            } catch (JSONException e) {
                // put rejects NaN or infinite numbers with a checked JSONException; here that
                // becomes an unchecked IllegalArgumentException for the caller.
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        @NonNull
        public NativeMessage build() {
            try {
                return new NativeMessage(new JSONObject()
                        .put("header", new JSONObject()
                                .put("uri", uri)
                                .put("transactionId", transactionId)
                                .put("isSuccessful", successful)
                                .put("resultCode", resultCode)
                                .put("resultMessage", resultMessage))
                        .put("payload", payload));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
