/*
 * Flattens an IapPurchase into a JSON object for Unity by copying eleven fields, each under its
 * own key, through the JsonUtils put helpers; it keeps no state and adds no defaults.
 */
package com.pridalio.android.unity.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.unity.core.JsonUtils;

import org.json.JSONObject;

public class IapPurchaseExtension {
    private IapPurchaseExtension() {
    }

    @NonNull
    public static JSONObject toJsonObject(@NonNull IapPurchase purchase) {
        final JSONObject jsonObject = new JSONObject();

        JsonUtils.putStringSafe(jsonObject, "paymentId", purchase.getPaymentId());
        // Some keys differ from the getter names: the payment sequence goes out as "paymentSeq"
        // and the currency code as "currencyCode", so the receiving side must use these keys.
        JsonUtils.putStringSafe(jsonObject, "paymentSeq", purchase.getPaymentSequence());
        JsonUtils.putStringSafe(jsonObject, "originalPaymentId", purchase.getOriginalPaymentId());
        JsonUtils.putStringSafe(jsonObject, "productId", purchase.getProductId());
        JsonUtils.putStringSafe(jsonObject, "productType", purchase.getProductType());
        JsonUtils.putStringSafe(jsonObject, "userId", purchase.getUserId());
        JsonUtils.putFloatSafe(jsonObject, "price", purchase.getPrice());
        JsonUtils.putStringSafe(jsonObject, "currencyCode", purchase.getPriceCurrencyCode());
        JsonUtils.putStringSafe(jsonObject, "accessToken", purchase.getAccessToken());
        // Times go through putLongSafe and keep their exact integer value, unlike the price, which
        // goes through putFloatSafe.
        JsonUtils.putLongSafe(jsonObject, "purchaseTime", purchase.getPurchaseTime());
        JsonUtils.putLongSafe(jsonObject, "expiryTime", purchase.getExpiryTime());

        return jsonObject;
    }
}
