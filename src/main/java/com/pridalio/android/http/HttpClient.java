/*
 * Performs one blocking HTTP exchange. It copies the method, timeouts and headers from an
 * HttpRequest onto an HttpURLConnection, writes the body as UTF-8 when there is one, and reads the
 * status code, status message and body text into an HttpResponse. The connection is disconnected
 * in a finally block, including when an IOException escapes.
 */
package com.pridalio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends an {@link HttpRequest} over HttpURLConnection.
 */
public class HttpClient {

    /**
     * @throws IOException when the transport fails
     */
    @NonNull
    @WorkerThread
    public static <T extends HttpResponse> T execute(@NonNull HttpRequest request, @NonNull Class<T> responseType)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            String body = request.getBody();
            if (body != null) {
                // setDoOutput must be set before getOutputStream; requests without a body never
                // open an output stream.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }

            int code = connection.getResponseCode();
            // Codes 400 and above are read from the error stream, since getInputStream throws for
            // them. getErrorStream can return null, and readText turns that into a null body.
            InputStream in = (code >= 400) ? connection.getErrorStream() : connection.getInputStream();
            // The object built is a plain HttpResponse, so the cast succeeds only when
            // responseType is HttpResponse.class; a subclass type throws ClassCastException.
            return responseType.cast(new HttpResponse(code, connection.getResponseMessage(), readText(in)));
        } finally {
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        // try-with-resources closes the stream once it has been read to its end.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
