/*
 * Handles the Unity request for activated purchases. It requires callback info from the request,
 * wraps its object and method names in a UnitySendMessageCallback, and starts
 * ToastIap.queryPurchaseHistory with a UnityPurchasesResponseListener holding this action and that
 * callback. The reply returns at once, and the query result goes to the listener.
 */
package com.pridalio.android.unity.iap.actions;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.ToastIap;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityCallbackInfo;
import com.pridalio.android.unity.core.UnitySendMessageCallback;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.unity.iap.UnityPurchasesResponseListener;

public class QueryActivatedPurchasesIapAction extends UnityAction {

    public QueryActivatedPurchasesIapAction() {
    }

    @Override
    protected ToastUnityUri getUri() {
        return ToastUnityUri.parse("toast://iap/purchases/activated");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest request) {
        final UnityCallbackInfo callbackInfo = request.getCallback();
        // Without callback info the query result has nowhere to go, so the request fails with an
        // invalid-callback code before any query starts.
        if (callbackInfo == null) {
            return NativeMessage.newBuilder(this)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.INVALID_CALLBACK.getCode())
                .setResultMessage("Invalid callback")
                .build();
        }
        UnitySendMessageCallback callback = new UnitySendMessageCallback(callbackInfo.getObjectName(), callbackInfo.getMethodName());

        ToastIap.queryPurchaseHistory(getUnityActivity(), new UnityPurchasesResponseListener(this, callback));
        return NativeMessage.newBuilder(this)
            .build();
    }
}
