/*
 * Builds the purchase verification POST. The market ID forms the last path segment, and the JSON
 * body copies the purchase fields from PurchaseRequest along with a fixed user channel. URL and
 * body are both fixed at construction, so later changes to purchaseRequest do not reach this
 * request.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a purchase for server verification. The path depends on whether a payment sequence is
 * present.
 */
class VerifyPurchaseRequest extends PostRequest {
    private final URL url;
    private final String body;

    VerifyPurchaseRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String marketId,
                          @NonNull PurchaseRequest purchaseRequest) throws MalformedURLException, JSONException {
        super(appKey);
        Uri uri = buildUri(baseUrl, marketId, purchaseRequest);
        url = new URL(uri.toString());
        body = buildBody(purchaseRequest);
    }

    private static Uri buildUri(@NonNull URL baseUrl, @NonNull String marketId,
        @NonNull PurchaseRequest purchaseRequest) {
        // A null or empty payment sequence posts to v1/payment/{marketId}; any other value posts to
        // v1/verify/{marketId}.
        String subPath = TextUtils.isEmpty(purchaseRequest.getPaymentSequence()) ? "payment" : "verify";
        // appendPath encodes marketId, so it always forms exactly one segment.
        return Uri.parse(baseUrl.toString())
            .buildUpon()
            .appendPath("v1")
            .appendPath(subPath)
            .appendPath(marketId)
            .build();
    }

    @NonNull
    private static String buildBody(@NonNull PurchaseRequest purchaseRequest) throws JSONException {
        // putOpt leaves out any key whose value is null. An absent payment sequence therefore
        // sends no paymentSeq at all, while an empty one is still sent as an empty string even
        // though it selects the payment path.
        JSONObject json = new JSONObject();
        json.putOpt("productId", purchaseRequest.getProductId());
        json.putOpt("paymentSeq", purchaseRequest.getPaymentSequence());
        json.putOpt("receipt", purchaseRequest.getPurchaseData());
        json.putOpt("signature", purchaseRequest.getDataSignature());
        json.putOpt("price", purchaseRequest.getPrice());
        json.putOpt("currency", purchaseRequest.getCurrency());
        json.putOpt("userChannel", "GF");
        json.putOpt("userKey", purchaseRequest.getUserId());
        // The country code goes out under the key location.
        json.putOpt("location", purchaseRequest.getCountryCode());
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
