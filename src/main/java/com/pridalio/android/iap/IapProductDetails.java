/*
 * Extends a product with price data: an amount in micros, a float price, a currency code, a
 * display string, and optional subscription and free-trial periods. IapProductDetailsBuilder
 * starts from an existing IapProduct, lets the caller edit a few product fields and set the price
 * fields; build validates the price data, builds a fresh IapProduct and passes it to the
 * constructor, which takes its fields through the superclass copy constructor. toJson repeats
 * every product key and adds the price keys.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Preconditions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppStore에 등록된 구매 가능한 상품의 상세 정보에 대한 POJO
 *
 */
public class IapProductDetails extends IapProduct {

    /**
     * Written to JSON but has no getter in this class; build requires it to be above zero.
     */
    private final long priceAmountMicros;
    private final float price;
    private final String priceCurrencyCode;
    @NonNull
    private final String localizedPrice;
    @Nullable
    private final String subscriptionPeriod;
    @Nullable
    private final String freeTrialPeriod;

    /**
     * Not final: it stays null unless a non-null map is passed to the constructor, and toJson does
     * not write it.
     */
    private Map<String, Object> extras;

    IapProductDetails(@NonNull IapProduct productInfo,
                      long priceAmountMicros,
                      float price,
                      @NonNull String priceCurrencyCode,
                      @NonNull String localizedPrice,
                      @Nullable String subscriptionPeriod,
                      @Nullable String freeTrialPeriod,
                      @Nullable Map<String, Object> extras) {
        super(productInfo);
        this.priceAmountMicros = priceAmountMicros;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
        this.subscriptionPeriod = subscriptionPeriod;
        this.freeTrialPeriod = freeTrialPeriod;
        // Copies the map into a new HashMap, so entries the caller adds or removes later do not
        // change this object; the values themselves are shared.
        if (extras != null) {
            this.extras = new HashMap<>(extras);
        }
    }

    /**
     * 로컬화된 화폐 단위에 따른 가격
     * ex) KRW -> 9999
     *
     * @return 가격
     */
    public float getPrice() {
        return price;
    }

    /**
     * 가격의 통화 단위, ISO 4217 표준 코드 ('KRW', 'USD', ...)
     * 예 > 로컬화된 국가가 대한민국인 경우, price에 KRW 단위의 금액이 설정
     *
     * @return 가격의 통화 단위, ISO 4217 표준 코드
     */
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * 로컬화 화폐 단위에 따른 가격 정보
     *
     * @return 로컬화 가격 정보
     */
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    /**
     * Rebuilds the whole object instead of extending super.toJson(), reading inherited fields
     * through the getters; subscriptionPeriod and freeTrialPeriod are omitted when null, and
     * extras never appear.
     */
    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("productId", getProductId())
                .putOpt("productSequence", getProductSequence())
                .putOpt("productType", getProductType())
                .putOpt("productTitle", getProductTitle())
                .putOpt("productDescription", getProductDescription())
                .putOpt("activated", isActivated())
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("price", price)
                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .putOpt("localizedPrice", localizedPrice)
                .putOpt("subscriptionPeriod", subscriptionPeriod)
                .putOpt("freeTrialPeriod", freeTrialPeriod);
    }

    /**
     * Two-space indented form of toJson; null when toJson throws JSONException.
     */
    @Nullable
    @Override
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
        return "IapProductDetails: " + toPrettyJsonString();
    }

    /**
     * Builder for easy use
     */
    public static class IapProductDetailsBuilder {
        private long priceAmountMicros;
        private float price;
        private String priceCurrencyCode;
        private String localizedPrice;
        private String subscriptionPeriod;
        private String freeTrialPeriod;
        private Map<String, Object> extras;
        /**
         * Product part of the result, seeded from the constructor's product; sequence, type and
         * activated come over unchanged, and only id, title and description can be changed through
         * this builder.
         */
        private IapProductBuilder productBuilder;

        public IapProductDetailsBuilder(@NonNull IapProduct productInfo) {
            this.productBuilder = new IapProduct.IapProductBuilder(productInfo);
        }

        /**
         * Delegates to productBuilder, so the new id is checked only when build calls
         * productBuilder.build().
         */
        public IapProductDetailsBuilder setProductId(@NonNull String productId) {
            productBuilder.setProductId(productId);
            return this;
        }

        public IapProductDetailsBuilder setProductTitle(@NonNull String productTitle) {
            productBuilder.setProductTitle(productTitle);
            return this;
        }

        public IapProductDetailsBuilder setProductDescription(@NonNull String productDescription) {
            productBuilder.setProductDescription(productDescription);
            return this;
        }

        public IapProductDetailsBuilder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public IapProductDetailsBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        public IapProductDetailsBuilder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public IapProductDetailsBuilder setLocalizedPrice(@NonNull String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        public IapProductDetailsBuilder setSubscriptionPeriod(@Nullable String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        public IapProductDetailsBuilder setFreeTrialPeriod(@Nullable String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        public IapProductDetails build() {
            // Zero counts as invalid as well as negatives: a price of 0 throws
            // IllegalArgumentException.
            if (price <= 0) {
                throw new IllegalArgumentException("Price can not be less than zero.");
            }
            // Same rule for micros, checked after price, so with both unset the price error is the
            // one thrown.
            if (priceAmountMicros <= 0) {
                throw new IllegalArgumentException("Price amount micros can not be less than zero.");
            }

            // Currency code and localized price must be non-null and non-empty; subscription and
            // trial periods are not checked.
            Preconditions.checkNotNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(localizedPrice, "Localized price cannot be null or empty.");

            // productBuilder.build() repeats the id, sequence and type checks, so an empty id set
            // through setProductId fails here; the resulting IapProduct is copied again by the
            // constructor's super call.
            return new IapProductDetails(productBuilder.build(),
                                         priceAmountMicros,
                                         price,
                                         priceCurrencyCode,
                                         localizedPrice,
                                         subscriptionPeriod,
                                         freeTrialPeriod,
                                         extras);
        }

    }
}
