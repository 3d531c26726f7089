/*
 * Initializes UserIdProvider with the application context of the current Unity activity and
 * replies with a default NativeMessage. When no activity is available, nothing is initialized and
 * the reply is a failure carrying PLUGIN_INTERNAL_ERROR with the text "UnityActivity is null".
 */
package com.pridalio.android.unity.core.actions;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.pridalio.android.UserIdProvider;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

public class InitializeCoreAction extends UnityAction {
    private static final String TAG = "ToastUnityCore.InitializeAction";

    public static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/initialize");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest toastUnityRequest) {
        final Activity unityActivity = getUnityActivity();
        // Checked first because the context comes from this activity; without the check a null
        // activity would throw when dereferenced.
        if (unityActivity == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("UnityActivity is null")
                    .build();
        }

        // Passes the application context rather than the activity, since the application context
        // outlives any single activity.
        UserIdProvider.initialize(unityActivity.getApplicationContext());

        return NativeMessage.newBuilder(this).build();
    }
}
