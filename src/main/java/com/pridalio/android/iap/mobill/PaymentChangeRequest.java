/*
 * Prepares the POST that changes a payment's status. It derives the endpoint by appending v1 and
 * change to the host URL and serializes the params to JSON once, in the constructor, for getUrl
 * and getBody to return.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentChangeRequest extends PostRequest {
    private final URL url;
    private final String body;

    PaymentChangeRequest(@NonNull URL apiHost, @NonNull String appKey, @NonNull PaymentChangeParams params)
      throws MalformedURLException, JSONException {
        super(appKey);

        // appendPath adds each segment after any path the host already has, encoding it as needed.
        Uri uri = Uri.parse(apiHost.toString()).buildUpon()
          .appendPath("v1")
          .appendPath("change")
          .build();

        url = new URL(uri.toString());
        body = buildBody(params);
    }

    @NonNull
    private String buildBody(@NonNull PaymentChangeParams params) throws JSONException {
        // putOpt skips null values, so a missing value leaves its key out instead of writing null.
        return new JSONObject()
          .putOpt("paymentSeq", params.getPaymentSequence())
          .putOpt("status", params.getPurchaseStatus())
          .putOpt("accessToken", params.getAccessToken())
          .toString();
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    @Nullable
    public String getBody() {
        return body;
    }
}
