/*
 * Immutable record of one purchase result: payment identifiers, the product and user it belongs
 * to, price and currency, an optional access token and purchase type, and purchase and expiry
 * times. It is made only by IapPurchaseBuilder from newBuilder, whose build checks the required
 * strings and then calls the private constructor that copies every builder field. toJson gathers
 * all twelve fields, and toPrettyJsonString and toString format that object.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 결과에 대한 POJO.
 *
 */
public class IapPurchase {

    /**
     * Optional: build does not require it, so it stays null when setPaymentId is never called.
     */
    @Nullable
    private final String paymentId;
    @Nullable
    private final String originalPaymentId;
    @NonNull
    private final String paymentSequence;
    @NonNull
    private final String productId;
    @NonNull
    private final String productType;
    @NonNull
    private final String userId;
    /**
     * Zero when setPrice is never called; build places no range check on it.
     */
    private final float price;
    @NonNull
    private final String priceCurrencyCode;
    @Nullable
    private final String accessToken;
    /**
     * Has no getter; it is visible only through toJson and the string forms.
     */
    @Nullable
    private final String purchaseType;
    /**
     * Both times are 0 when unset, and no check relates the expiry time to the purchase time.
     */
    private final long purchaseTime;
    private final long expiryTime;

    /**
     * Copies all twelve builder fields; reachable only from build, after its checks.
     */
    private IapPurchase(@NonNull IapPurchaseBuilder builder) {
        paymentId = builder.paymentId;
        originalPaymentId = builder.originalPaymentId;
        paymentSequence = builder.paymentSequence;
        productId = builder.productId;
        productType = builder.productType;
        userId = builder.userId;
        price = builder.price;
        priceCurrencyCode = builder.priceCurrencyCode;
        accessToken = builder.accessToken;
        purchaseType = builder.purchaseType;
        purchaseTime = builder.purchaseTime;
        expiryTime = builder.expiryTime;
    }

    /**
     * 구매 ID 반환
     * Purchase Attribute: opt
     *
     * @return 구매 ID 또는 {@code null}
     */
    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * 구매의 원래 구매 ID 반환
     *
     * @return 원래 구매 ID 또는 {@code null}
     */
    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    /**
     * 구매의 '시퀀스 번호' 반환
     *
     * @return '시퀀스 번호'
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * 구매 상품의 고유 ID 반환
     * Purchase Attribute: reqd
     *
     * @return 상품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 구매 상품의 타입 반환
     * Purchase Attribute: reqd
     *
     * @return 구매 상품의 타입
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 구매를 넣은 유저의 고유 ID 반환
     * Purchase Attribute: reqd
     *
     * @return 구매를 넣은 유저의 ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 참고 가격 (구매 당시의 소매가정보)
     * Purchase Attribute: opt
     *
     * @return 구매 당시의 소매가
     */
    public float getPrice() {
        return price;
    }

    /**
     * 구매 가격의 통화 단위, ISO 4217 표준 코드 ('KRW', 'USD', ...)
     *
     * @return 구매 가격의 통화 단위, ISO 4217 표준 코드
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * API 요청에 필요한 정보가 담긴 accessToken 반환
     * Purchase Attribute: opt
     *
     * @return accessToken 또는 {@code null}
     */
    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * putOpt omits the null optional strings (paymentId, originalPaymentId, accessToken,
     * purchaseType), while price, purchaseTime and expiryTime are always written, as 0 if never
     * set.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("paymentId", paymentId)
                .putOpt("paymentSequence", paymentSequence)
                .putOpt("originalPaymentId", originalPaymentId)
                .putOpt("productId", productId)
                .putOpt("productType", productType)
                .putOpt("userId", userId)
                .putOpt("price", price)
                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .putOpt("accessToken", accessToken)
                .putOpt("purchaseType", purchaseType)
                .putOpt("purchaseTime", purchaseTime)
                .putOpt("expiryTime", expiryTime);
    }

    /**
     * Two-space indented JSON; on JSONException the stack trace is printed and null returned, so
     * toString then ends in "null".
     */
    @Nullable
    public String toPrettyJsonString() {
        try {
            return toJson().toString(2);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "IapPurchase: " + toPrettyJsonString();
    }

    /**
     * Builder를 생성
     *
     * @return 새로 생성된 IapPurchase Builder
     */
    @NonNull
    public static IapPurchaseBuilder newBuilder() {
        return new IapPurchaseBuilder();
    }

    /**
     * Builder for easy use
     */
    public static class IapPurchaseBuilder {
        /**
         * Staging fields copied verbatim by the IapPurchase constructor; numeric ones start at 0
         * and strings at null.
         */
        private String paymentId;
        private String originalPaymentId;
        private String paymentSequence;
        private String productId;
        private String productType;
        private String userId;
        private float price;
        private String priceCurrencyCode;
        private String accessToken;
        private String purchaseType;
        private long purchaseTime;
        private long expiryTime;

        /**
         * Private, so outside IapPurchase newBuilder is the only way to get a builder.
         */
        private IapPurchaseBuilder() {
        }

        /**
         * Not validated by build; if it is never called or given null, the purchase has no payment
         * id.
         */
        public IapPurchaseBuilder setPaymentId(@NonNull String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public IapPurchaseBuilder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        public IapPurchaseBuilder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public IapPurchaseBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public IapPurchaseBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public IapPurchaseBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        public IapPurchaseBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * Accepts null without annotation, but build later requires a non-null value.
         */
        public IapPurchaseBuilder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public IapPurchaseBuilder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Optional; null is accepted and simply left out of the JSON.
         */
        public IapPurchaseBuilder setPurchaseType(@Nullable String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        public IapPurchaseBuilder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public IapPurchaseBuilder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        /**
         * Sequence, product id, product type and user id go through
         * Preconditions.checkNotNullOrEmpty in that order; payment ids, access token, purchase
         * type, price and times are not checked.
         */
        public IapPurchase build() {
            Preconditions.checkNotNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(productType, "Product type cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(userId, "User ID cannot be null or empty.");
            // Only a null check here: an empty currency code passes, unlike the four strings
            // above.
            Preconditions.checkNotNull(priceCurrencyCode, "Price currency code cannot be null.");

            return new IapPurchase(this);
        }
    }
}
