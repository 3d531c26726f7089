/*
 * Builds the POST request for a user's consumable purchases in one market. It appends
 * v1/sdk/consumable to the base URL, and the JSON body carries the market ID, the fixed user
 * channel and the user ID as userKey.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumablePurchasesRequest extends PostRequest {
    private final URL url;
    private final String body;

    ConsumablePurchasesRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String marketId, @NonNull String userId)
        throws MalformedURLException, JSONException {

        super(appKey);

        // The market ID travels in the body here, not in the path as it does for product lists and
        // verification.
        Uri uri = Uri.parse(baseUrl.toString())
            .buildUpon()
            .appendPath("v1")
            .appendPath("sdk")
            .appendPath("consumable")
            .build();

        url = new URL(uri.toString());
        body = buildBody(marketId, userId);
    }

    @NonNull
    private static String buildBody(@NonNull String marketId, @NonNull String userId) throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt omits a key whose value is null.
        json.putOpt("marketId", marketId);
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
