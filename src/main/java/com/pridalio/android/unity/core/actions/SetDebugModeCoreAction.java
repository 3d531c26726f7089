/*
 * Sets the debug-mode flag in UserIdProvider from the "debugMode" field of the request payload and
 * replies with a default NativeMessage. If the request has no payload, the reply is instead an
 * INVALID_PARAMETER failure.
 */
package com.pridalio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.pridalio.android.UserIdProvider;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONObject;

public class SetDebugModeCoreAction extends UnityAction {

    private static final String TAG = "ToastUnityCore.SetDebugModeAction";

    public static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/setDebugMode");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest toastUnityRequest) {
        final JSONObject payload = toastUnityRequest.getPayload();
        // With no payload there is nothing to read, so the flag is left unchanged and the caller
        // gets an error instead.
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // optBoolean treats a missing key as false, so a payload without "debugMode" turns debug
        // mode off rather than being rejected.
        UserIdProvider.setDebugMode(payload.optBoolean("debugMode"));
        return NativeMessage.newBuilder(this).build();
    }
}
