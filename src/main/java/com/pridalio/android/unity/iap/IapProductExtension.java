/*
 * Converts an IapProduct into the JSON object sent to Unity, taking id, name, type and the
 * activation flag from the product. The price fields are always present so the receiver sees one
 * fixed shape, and they hold real values only when the product is an IapProductDetails.
 */
package com.pridalio.android.unity.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.unity.core.JsonUtils;

import org.json.JSONObject;

public class IapProductExtension {
    /**
     * Private constructor; the class only offers its static converter.
     */
    private IapProductExtension() {
    }

    @NonNull
    public static JSONObject toJsonObject(@NonNull IapProduct product) {
        final JSONObject jsonObject = new JSONObject();

        JsonUtils.putStringSafe(jsonObject, "id", product.getProductId());
        JsonUtils.putStringSafe(jsonObject, "name", product.getProductTitle());
        JsonUtils.putStringSafe(jsonObject, "type", product.getProductType());
        JsonUtils.putBooleanSafe(jsonObject, "isActive", product.isActivated());

        // 가격 정보는 기본값으로 넣고, IapProductDetails인 경우에만 실제 값으로 덮어씁니다.
        JsonUtils.putFloatSafe(jsonObject, "price", 0f);
        JsonUtils.putStringSafe(jsonObject, "currency", "");
        JsonUtils.putStringSafe(jsonObject, "localizedPrice", "");

        if (product instanceof IapProductDetails) {
            IapProductDetails productDetails = (IapProductDetails) product;

            // Writing the same keys again replaces the defaults, since a JSONObject keeps one
            // value per key.
            JsonUtils.putFloatSafe(jsonObject, "price", productDetails.getPrice());
            JsonUtils.putStringSafe(jsonObject, "currency", productDetails.getPriceCurrencyCode());
            JsonUtils.putStringSafe(jsonObject, "localizedPrice", productDetails.getLocalizedPrice());
        }

        return jsonObject;
    }
}
