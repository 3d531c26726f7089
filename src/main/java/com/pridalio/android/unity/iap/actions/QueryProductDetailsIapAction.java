/*
 * Handles the Unity request for product details. It needs callback info, calls
 * ToastIap.queryProducts, and in the response listener turns the valid product details and the
 * invalid products into two JSON arrays. These are sent back through the Unity callback as a
 * NativeMessage string. The direct return value only reports whether the query was started; an
 * IllegalStateException thrown by queryProducts is reported as an initialize error instead.
 */
package com.pridalio.android.unity.iap.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.ToastIap;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityCallbackInfo;
import com.pridalio.android.unity.core.UnitySendMessageCallback;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.unity.iap.IapProductExtension;
import com.pridalio.android.unity.iap.UnityIapResult;
import com.pridalio.android.unity.iap.UnityIapResultConverter;

import java.util.List;

import org.json.JSONArray;

public class QueryProductDetailsIapAction extends UnityAction {

    public QueryProductDetailsIapAction() {
    }

    @Override
    protected ToastUnityUri getUri() {
        return ToastUnityUri.parse("toast://iap/products");
    }

    @NonNull
    @Override
    protected NativeMessage action(final @NonNull ToastUnityRequest request) {
        final UnityCallbackInfo callbackInfo = request.getCallback();
        // Callback info is checked first because the product lists can reach Unity only through
        // it.
        if (callbackInfo == null) {
            return NativeMessage.newBuilder(this)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.INVALID_CALLBACK.getCode())
                .setResultMessage("Invalid callback")
                .build();
        }
        final UnitySendMessageCallback callback = new UnitySendMessageCallback(callbackInfo.getObjectName(), callbackInfo.getMethodName());
        try {
            // The catch below handles only an IllegalStateException thrown out of this call; other
            // exceptions propagate to the caller.
            ToastIap.queryProducts(getUnityActivity(), new IapService.ProductsAndPurchasesListener() {
                @Override
                public void onResponse(@NonNull IapResult iapResult, @Nullable List<IapProductDetails> iapDetailList, @Nullable List<IapProduct> invalidProductList) {
                    // Both arrays start empty, so the message always has products and
                    // invalidProducts keys, even on failure or when a list is null.
                    JSONArray validProductsJsonArray = new JSONArray();
                    JSONArray invalidProductsJsonArray = new JSONArray();
                    // The code and message sent to Unity come from the converted result, while the
                    // success flag comes straight from iapResult.
                    UnityIapResult result = UnityIapResultConverter.convert(iapResult);
                    // The lists are read only on success. For example, success with two details
                    // and one invalid product gives arrays of length 2 and 1, and a failure gives
                    // two empty arrays whatever the lists hold.
                    if (iapResult.isSuccess()) {
                        if (iapDetailList != null) {
                            for (IapProductDetails productDetails : iapDetailList) {
                                validProductsJsonArray.put(IapProductExtension.toJsonObject(productDetails));
                            }
                        }
                        if (invalidProductList != null) {
                            for (IapProduct invalidProduct : invalidProductList) {
                                invalidProductsJsonArray.put(IapProductExtension.toJsonObject(invalidProduct));
                            }
                        }
                    }
                    // The message is serialized with toString and delivered through the Unity
                    // callback rather than returned from action.
                    callback.onCallback(NativeMessage.newBuilder(QueryProductDetailsIapAction.this)
                        .setSuccess(iapResult.isSuccess())
                        .setResultCode(result.getCode())
                        .setResultMessage(result.getMessage())
                        .put("products", validProductsJsonArray)
                        .put("invalidProducts", invalidProductsJsonArray)
                        .build()
                        .toString());
                }
            });
        } catch (IllegalStateException e) {
            UnityIapResult result = UnityIapResult.initializeError();
            return NativeMessage.newBuilder(this)
                .setSuccess(false)
                .setResultCode(result.getCode())
                .setResultMessage(result.getMessage())
                .build();
        }
        return NativeMessage.newBuilder(this)
            .build();
    }
}
