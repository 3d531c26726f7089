/*
 * Base for bodyless GET requests to the purchase server. Subclasses supply only the URL, while
 * this class fixes the method, the app-key header and ten-second connect and read timeouts, and
 * renders the request for logs.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class GetRequest implements HttpRequest {
    private final String appKey;

    GetRequest(@NonNull String appKey) {
        this.appKey = appKey;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call, so changing the returned map does not affect later
        // requests; no Content-Type is sent because there is no body.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        return headers;
    }

    @Nullable
    @Override
    public String getBody() {
        return null;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public int getConnectTimeout() {
        return 10 * 1000; // 10 sec
    }

    @Override
    public int getReadTimeout() {
        return 10 * 1000; // 10 sec
    }

    /**
     * Returns null after printing the stack trace if JSON building fails, so a log line built from
     * it shows null.
     */
    public String toJson(int indent) {
        try {
            return new JSONObject().putOpt("url",getUrl()).putOpt("headers", new JSONObject(getHeaders())).toString(indent);
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "url: " + getUrl() + "\n" + "headers: " + getHeaders();
    }
}
