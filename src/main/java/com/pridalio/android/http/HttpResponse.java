/*
 * Status code, status message and body text of one exchange; only classes in this package can
 * build one, because the constructor is package-private.
 */
package com.pridalio.android.http;

import androidx.annotation.Nullable;

public class HttpResponse {
    private final int responseCode;
    @Nullable
    private final String responseMessage;
    @Nullable
    private final String body;

    HttpResponse(int responseCode, @Nullable String responseMessage, @Nullable String body) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.body = body;
    }

    public boolean isSuccessful() {
        // Success means a 2xx code from 200 to 299; for example, 304 or 404 count as unsuccessful.
        return responseCode >= 200 && responseCode < 300;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Nullable
    public String getResponseMessage() {
        return responseMessage;
    }

    @Nullable
    public String getBody() {
        return body;
    }
}
