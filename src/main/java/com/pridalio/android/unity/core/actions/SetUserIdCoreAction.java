/*
 * Stores the user ID sent in the request payload in UserIdProvider, after logging the payload at
 * debug level. A missing payload, or one failing ValidatePayload.hasParameters for "userId",
 * yields an INVALID_PARAMETER failure and leaves the provider untouched; otherwise the reply is a
 * default NativeMessage.
 */
package com.pridalio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.pridalio.android.UserIdProvider;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONObject;

public class SetUserIdCoreAction extends UnityAction {

    private static final String TAG = "ToastUnityCore.SetUserIdAction";

    public static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/setUserId");

    private static final String USER_ID_KEY = "userId";

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest toastUnityRequest) {
        final JSONObject payload = toastUnityRequest.getPayload();

        // Logged before the null check, so a missing payload still appears as "payload: null" in
        // the log.
        UnityLog.d(TAG, "payload: " + payload);

        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        if (!ValidatePayload.hasParameters(payload, USER_ID_KEY)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("SetUserId must have " + USER_ID_KEY + " parameter")
                    .build();
        }

        // optString turns a non-string value into its text form, so a numeric 123 is stored as
        // "123".
        final String userId = payload.optString(USER_ID_KEY);
        UserIdProvider.setUserId(userId);

        return NativeMessage.newBuilder(this).build();
    }
}
