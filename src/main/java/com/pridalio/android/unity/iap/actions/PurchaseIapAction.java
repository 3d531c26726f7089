/*
 * Handles the Unity purchase request. After checking the payload, its productId field and the
 * Unity activity, it builds IapPurchaseFlowParams for that product and starts the purchase with
 * ToastIap.requestPurchase. The reply is returned as soon as the request is issued and carries no
 * purchase outcome.
 */
package com.pridalio.android.unity.iap.actions;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.ToastIap;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONObject;

public class PurchaseIapAction extends UnityAction {
    private static final String PRODUCT_ID_KEY = "productId";

    @Override
    protected ToastUnityUri getUri() {
        return ToastUnityUri.parse("toast://iap/purchase");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest request) {
        final JSONObject payload = request.getPayload();
        // Each early return is a failure: invalid-parameter for a missing payload or productId,
        // plugin-internal-error for a missing activity.
        if (payload == null) {
            return NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                .setResultMessage("Payload does not exist in received message")
                .build();
        }

        if (!ValidatePayload.hasParameters(payload, PRODUCT_ID_KEY)) {
            return NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                .setResultMessage(String.format("ToastIap.Purchase must have %s parameter", PRODUCT_ID_KEY))
                .build();
        }

        Activity activity = getUnityActivity();
        if (activity == null) {
            return NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                .setResultMessage("UnityActivity is null")
                .build();
        }

        // Only the product id is taken from the payload; any other payload fields are ignored.
        String productId = payload.optString(PRODUCT_ID_KEY);

        IapPurchaseFlowParams purchaseFlowParams = IapPurchaseFlowParams.newBuilder()
            .setProductId(productId)
            .build();

        // The outcome of this call is not awaited; the reply below only confirms that the request
        // was issued.
        ToastIap.requestPurchase(activity, purchaseFlowParams);
        return NativeMessage.newBuilder(this)
            .build();
    }
}
