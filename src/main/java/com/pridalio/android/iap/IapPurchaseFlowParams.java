/*
 * Carries the single value needed to start a purchase, a product id, built through
 * IapPurchaseFlowParamsBuilder and rendered as compact or indented JSON.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매를 시작하기 위한 Parameters 에 대한 POJO
 *
 */
public class IapPurchaseFlowParams {

    @NonNull
    private final String productId;

    /**
     * Copies the builder's id once; the result does not change if the builder is reused.
     */
    private IapPurchaseFlowParams(@NonNull IapPurchaseFlowParamsBuilder builder) {
        productId = builder.productId;
    }

    /**
     * 구매를 진행하기 위한 상품 ID 반환
     * Purchase attribute: reqd
     *
     * @return 상품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("productId", productId);
    }

    /**
     * Compact form without whitespace, e.g. productId "p1" gives {"productId":"p1"}; returns null
     * on JSONException.
     */
    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Indented form, two spaces per level, used by toString; same null result on failure.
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
        return "IapPurchaseFlowParams: " + toPrettyJsonString();
    }

    /**
     * Builder를 생성
     *
     * @return 새로 생성된 IapPurchaseFlowParams Builder
     */
    public static IapPurchaseFlowParamsBuilder newBuilder() {
        return new IapPurchaseFlowParamsBuilder();
    }

    /**
     * Builder for easy use
     */
    public static class IapPurchaseFlowParamsBuilder {
        /**
         * The builder has no declared constructor, so besides newBuilder it can be created
         * directly with new.
         */
        private String productId;

        public IapPurchaseFlowParamsBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * The id goes through Preconditions.checkNotNullOrEmpty before the private constructor
         * copies it.
         */
        public IapPurchaseFlowParams build() {
            Preconditions.checkNotNullOrEmpty(productId, "Product ID cannot be null or empty.");
            return new IapPurchaseFlowParams(this);
        }
    }
}
