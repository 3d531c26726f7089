/*
 * Handles the Unity initialize request for in-app purchases. It checks that the JSON payload holds
 * the app key, store code, service zone and update-purchase fields, builds a ToastIapConfiguration
 * from them with the current Unity activity, runs ToastIap.initialize through Dispatcher.postSync,
 * and then registers a UnityPurchasesUpdatedListener. Each failed check returns a failure
 * NativeMessage early, and an exception during initialization or registration becomes an
 * initialize-error message.
 */
package com.pridalio.android.unity.iap.actions;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceConfig;
import com.pridalio.android.iap.ToastIapConfiguration;
import com.pridalio.android.iap.ToastIap;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.Dispatcher;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.unity.iap.UnityIapResult;
import com.pridalio.android.unity.iap.UnityPurchasesUpdatedListener;

import org.json.JSONObject;

public class InitializeIapAction extends UnityAction {

    /**
     * Payload keys; all four must be present or the request is rejected before any IAP call.
     */
    private static final String APPKEY_KEY = "appKey";
    private static final String STORE_CODE_KEY = "storeCode";
    private static final String SERVICE_ZONE_KEY = "serviceZone";
    private static final String UPDATE_PURCHASE_KEY = "updatePurchase";

    @Override
    protected ToastUnityUri getUri() {
        return ToastUnityUri.parse("toast://iap/initialize");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest request) {
        final JSONObject payload = request.getPayload();
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                .setResultMessage("Payload does not exist in received message")
                .build();
        }

        // The error text names all four keys, e.g. "ToastIap.Initialize must have appKey,
        // storeCode, serviceZone, updatePurchase parameters".
        if (!ValidatePayload.hasParameters(payload, APPKEY_KEY, STORE_CODE_KEY, SERVICE_ZONE_KEY, UPDATE_PURCHASE_KEY)) {
            return NativeMessage.newBuilder(this)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                .setResultMessage(String.format("ToastIap.Initialize must have %s, %s, %s, %s parameters", APPKEY_KEY, STORE_CODE_KEY, SERVICE_ZONE_KEY, UPDATE_PURCHASE_KEY))
                .build();
        }

        // The configuration builder needs the activity, so a missing one stops the request as an
        // internal error.
        final Activity unityActivity = getUnityActivity();
        if (unityActivity == null) {
            return NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                .setResultMessage("UnityActivity is null")
                .build();
        }

        // optString yields an empty string rather than null for a missing key, so the builder
        // never receives null from these lookups.
        final ToastIapConfiguration config = ToastIapConfiguration.builder(unityActivity)
            .setAppKey(payload.optString(APPKEY_KEY))
            .setStoreCode(payload.optString(STORE_CODE_KEY))
            .setServiceZone(ServiceConfig.parse(payload.optString(SERVICE_ZONE_KEY), ServiceConfig.DEFAULT))
            .build();

        try {
            // The listener below is added only after postSync returns without throwing, so a
            // failed initialize leaves no listener from this call.
            Dispatcher.postSync(new Runnable() {
                @Override
                public void run() {
                    ToastIap.initialize(config);
                }
            });
            String updatePurchase = payload.optString(UPDATE_PURCHASE_KEY);
            // The listener keeps the updatePurchase string and this action's transaction id; one
            // is added on every successful call.
            ToastIap.addPurchasesListener(new UnityPurchasesUpdatedListener(updatePurchase, getTransactionId()));
        } catch (Exception e) {
            // The message is the initialize-error text, then " : ", then the exception message; a
            // null exception message gives text ending in " : null".
            UnityIapResult iapResult = UnityIapResult.initializeError();
            return NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(iapResult.getCode())
                .setResultMessage(iapResult.getMessage() + " : " + e.getMessage())
                .build();
        }
        return NativeMessage.newBuilder(request)
            .build();
    }
}
