package com.pridalio.android.iap.google.receipt;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The developer payload that older versions of the SDK attached to a consumable purchase: Base64
 * (NO_WRAP) of a JSON object with the price and the user ID.
 */
public class ConsumableReceipt {

    private final long priceAmountMicros;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String userId;

    /**
     * @throws JSONException if the payload is not such a JSON object or misses one of its keys
     */
    public ConsumableReceipt(@NonNull String encodedPayload) throws JSONException {
        JSONObject json = new JSONObject(new String(Base64.decode(encodedPayload, Base64.NO_WRAP)));
        priceAmountMicros = json.getLong("priceAmountMicros");
        priceCurrencyCode = json.getString("priceCurrencyCode");
        userId = json.getString("userId");
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }
}
