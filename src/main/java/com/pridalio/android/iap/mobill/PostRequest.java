/*
 * Base for JSON POST requests to the purchase server. Subclasses supply the URL and body, while
 * this class fixes the method, the JSON content type, the app-key header and ten-second timeouts,
 * and renders the request for logs.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class PostRequest implements HttpRequest {
    private final String appKey;

    PostRequest(@NonNull String appKey) {
        this.appKey = appKey;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        // Built fresh on each call, so changes to the returned map do not carry over to later
        // requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        return headers;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getConnectTimeout() {
        return 10 * 1000; // 10 sec
    }

    @Override
    public int getReadTimeout() {
        return 10 * 1000; // 10 sec
    }

    public String toJson(int indent) {
        try {
            // The body is parsed back into a JSONObject so that toString(indent) can pretty-print
            // it. A body that is not JSON object text throws JSONException, which makes this
            // method return null.
            return new JSONObject()
                .putOpt("url", getUrl())
                .putOpt("header", new JSONObject(getHeaders()))
                .putOpt("body", new JSONObject(getBody()))
                .toString(indent);
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "url: " + getUrl() + "\n" + "headers: " + getHeaders() + "\n" + "body: " + getBody();
    }
}
