/*
 * Immutable description of a purchasable product: three required strings (id, sequence, type), an
 * optional title and description, and an activation flag. Values enter through IapProductBuilder,
 * whose build checks the required strings and then calls the builder constructor; the copy
 * constructor and the builder's copy constructor let IapProductDetails reuse an existing product's
 * fields. toJson, toPrettyJsonString and toString render the fields as JSON text.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppStore에 등록된 구매 가능한 상품 정보에 대한 POJO.
 *
 */
public class IapProduct {

    @NonNull
    private final String productId;
    @NonNull
    private final String productSequence;
    @NonNull
    private final String productType;
    @Nullable
    private final String productTitle;
    @Nullable
    private final String productDescription;
    /**
     * Plain boolean, so it is false when the builder's setActivated is never called.
     */
    private final boolean activated;

    /**
     * Every other constructor funnels into this one, which stores the values without any checks.
     */
    private IapProduct(@NonNull String productId,
                       @NonNull String productSequence,
                       @NonNull String productType,
                       @Nullable String productTitle,
                       @Nullable String productDescription,
                       boolean activated) {

        this.productId = productId;
        this.productSequence = productSequence;
        this.productType = productType;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.activated = activated;
    }

    /**
     * Package-private copy constructor; IapProductDetails calls it through super to take over all
     * six fields of an already built product.
     */
    IapProduct(@NonNull IapProduct src) {
        this(src.productId, src.productSequence, src.productType,
                src.productTitle, src.productDescription, src.activated);
    }

    /**
     * Reached from build after its checks; it copies the builder's current values without checking
     * them again.
     */
    IapProduct(@NonNull IapProductBuilder builder) {
        this(builder.productId, builder.productSequence, builder.productType,
                builder.productTitle, builder.productDescription, builder.activated);
    }

    /**
     * 상품의 고유 ID를 반환
     * Product attribute: reqd
     *
     * @return 상품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 상품의 일련번호 반환
     * Product attribute: reqd
     *
     * @return 상품 일련번호
     */
    @NonNull
    public String getProductSequence() {
        return productSequence;
    }

    /**
     * 상품의 타입 반환
     * Product attribute: reqd
     *
     * @return 상품 타입
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 앱스토어에 등록된 상품명 반환
     * Product attribute: opt
     *
     * @return 상품명 또는 {@code null}
     */
    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    /**
     * 앱스토어에 등록된 상품 설명
     * Product attribute: opt
     *
     * @return 상품 설명 또는 {@code null}
     */
    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    /**
     * 상품이 활성화 상태인지 반환
     * Product attribute: opt
     *
     * @return 상품이 활성화 상태면 참
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * putOpt leaves out title and description when they are null, while activated is always
     * written; e.g. a product with only the required fields yields four keys.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("productId", productId)
                .putOpt("productSequence", productSequence)
                .putOpt("productType", productType)
                .putOpt("productTitle", productTitle)
                .putOpt("productDescription", productDescription)
                .putOpt("activated", activated);
    }

    /**
     * Two-space indentation; returns null if toJson throws JSONException, after printing the stack
     * trace.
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
        return "IapProduct: " + toPrettyJsonString();
    }

    /**
     * Builder for easy use
     */
    public static class IapProductBuilder {
        /**
         * Mutable staging fields; unset strings stay null and activated stays false until build
         * reads them.
         */
        private String productId;
        private String productSequence;
        private String productType;
        private String productTitle;
        private String productDescription;
        private boolean activated;

        /**
         * Seeds every field from an existing product so IapProductDetailsBuilder can change a few
         * values and rebuild.
         */
        IapProductBuilder(@NonNull IapProduct src) {
            productId = src.getProductId();
            productSequence = src.getProductSequence();
            productType = src.getProductType();
            productTitle = src.getProductTitle();
            productDescription = src.getProductDescription();
            activated = src.isActivated();
        }

        public IapProductBuilder() {
        }

        public IapProductBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public IapProductBuilder setProductSequence(@NonNull String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        public IapProductBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public IapProductBuilder setProductTitle(@NonNull String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        public IapProductBuilder setProductDescription(@NonNull String productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        public IapProductBuilder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        /**
         * Id, sequence and type are passed, in that order, to Preconditions.checkNotNullOrEmpty;
         * title, description and activated are not checked, so a builder with only these three set
         * still builds.
         */
        public IapProduct build() {
            Preconditions.checkNotNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(productSequence, "Product sequence cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(productType, "Product type cannot be null or empty.");
            return new IapProduct(this);
        }
    }
}
