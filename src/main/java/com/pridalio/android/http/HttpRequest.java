/*
 * Describes one HTTP call for HttpClient: URL, method, optional headers and body, and the connect
 * and read timeouts given to HttpURLConnection.
 */
package com.pridalio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;
import java.util.Map;

public interface HttpRequest {

    @NonNull
    URL getUrl();

    @Nullable
    Map<String, String> getHeaders();

    @Nullable
    String getBody();

    @NonNull
    String getMethod();

    int getConnectTimeout();

    int getReadTimeout();
}
