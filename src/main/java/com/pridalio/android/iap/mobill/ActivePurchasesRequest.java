/*
 * Builds the POST request that asks the purchase server for a user's active purchases. It appends
 * v1/payment/activePurchaseList to the base URL, and the JSON body carries the fixed user channel
 * and the user ID as userKey.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ActivePurchasesRequest extends PostRequest {
    private final URL url;
    private final String body;

    ActivePurchasesRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String userId)
        throws MalformedURLException, JSONException {

        super(appKey);

        Uri uri = Uri.parse(baseUrl.toString())
            .buildUpon()
            .appendPath("v1")
            .appendPath("payment")
            .appendPath("activePurchaseList")
            .build();

        url = new URL(uri.toString());

        body = buildBody(userId);
    }

    @NonNull
    private static String buildBody(@NonNull String userId) throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt drops a key whose value is null; the channel is a constant, so only a null userId
        // would leave out userKey.
        json.putOpt("userChannel", "GF");
        json.putOpt("userKey", userId);
        return json.toString();
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }
}
