/*
 * Holds the product type, priceAmountMicros, currency code and user ID attached to a purchase, and
 * converts them to and from a Base64 string of a JSON object. The Builder checks the fields before
 * creating an instance. The String constructor rebuilds an instance by decoding and parsing, so
 * calling encode and then that constructor gives back the same four values. Instances cannot
 * change once created.
 */
package com.pridalio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/** 구매에 첨부되는 페이로드로, Base64로 인코딩된 JSON 형태로 주고받습니다. */
class DeveloperPayload {

    @NonNull
    private final String productType;

    private final long priceAmountMicros;

    @NonNull
    private final String priceCurrencyCode;

    @NonNull
    private final String userId;

    private DeveloperPayload(@NonNull String productType,
                             long priceAmountMicros,
                             @NonNull String priceCurrencyCode,
                             @NonNull String userId) {
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
    }

    /**
     * getString and getLong throw JSONException when a key is missing, so a payload lacking any of
     * the four keys cannot be read.
     */
    private DeveloperPayload(@NonNull JSONObject json) throws JSONException {
        this(json.getString("productType"),
                json.getLong("priceAmountMicros"),
                json.getString("priceCurrencyCode"),
                json.getString("userId"));
    }

    /**
     * Decodes with NO_WRAP to match encode. Text that does not form a JSON object after decoding
     * ends in a JSONException.
     */
    DeveloperPayload(@NonNull String encodedPayload) throws JSONException {
        this(new JSONObject(new String(Base64.decode(encodedPayload, Base64.NO_WRAP))));
    }

    @NonNull
    String getProductType() {
        return productType;
    }

    long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @NonNull
    String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    String getUserId() {
        return userId;
    }

    @NonNull
    String encode() throws JSONException {
        // Encodes the compact JSON form rather than the indented one from toJsonString. NO_WRAP
        // keeps line breaks out of the result.
        return Base64.encodeToString(toJson().toString().getBytes(), Base64.NO_WRAP);
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        // These keys match the ones read by the JSONObject constructor, which keeps encode and
        // decode symmetric.
        return new JSONObject()
                .putOpt("productType", productType)
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .putOpt("userId", userId);
    }

    @Nullable
    String toJsonString() {
        try {
            // Returns null on JSONException, in which case toString shows "DeveloperPayload:
            // null".
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "DeveloperPayload: " + toJsonString();
    }

    static Builder builder() {
        return new Builder();
    }

    static class Builder {

        @Nullable
        private String productType;

        /**
         * Defaults to 0, so build throws unless setPriceAmountMicros is given a positive value.
         */
        private long priceAmountMicros;

        @Nullable
        private String priceCurrencyCode;

        @Nullable
        private String userId;

        private Builder() {}

        /**
         * 페이로드에 사용될 상품 유형(productType) 값을 지정합니다.<br>
         */
        Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * 페이로드에 사용될 가격 정보(priceAmountMicros) 값을 지정합니다.<br>
         */
        Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        /**
         * 페이로드에 사용될 통화 단위(priceCurrencyCode) 값을 지정합니다.<br>
         */
        Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * 페이로드에 사용될 사용자 아이디(userId) 값을 지정합니다.<br>
         */
        Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /** Builder 설정을 기반으로 새로운 {@link DeveloperPayload} 객체를 생성합니다. */
        DeveloperPayload build() {
            // Each required string is passed through Preconditions.checkNotNull before the
            // instance is created.
            Preconditions.checkNotNull(productType, "Product type cannot be null or empty.");
            // Zero is rejected along with negatives: a price of 0 throws, while 1 passes.
            if (priceAmountMicros <= 0) {
                throw new IllegalArgumentException("Price amount micros can not be less than zero.");
            }
            Preconditions.checkNotNull(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Preconditions.checkNotNull(userId, "User ID cannot be null or empty.");

            return new DeveloperPayload(productType, priceAmountMicros, priceCurrencyCode, userId);
        }
    }
}
