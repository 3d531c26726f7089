/*
 * Reports the debug-mode flag currently held by UserIdProvider back to the caller.
 */
package com.pridalio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.pridalio.android.UserIdProvider;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

public class IsDebugModeCoreAction extends UnityAction {

    private static final String TAG = "ToastUnityCore.IsDebugModeAction";

    public static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/isDebugMode");

    /**
     * Reply key for the flag; SetDebugModeCoreAction reads the same literal "debugMode" from its
     * payload, so the two must stay in step.
     */
    private static final String DEBUG_MODE_KEY = "debugMode";

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest toastUnityRequest) {
        // The boolean goes out unchanged under DEBUG_MODE_KEY, with the builder's default success
        // fields.
        return NativeMessage.newBuilder(this)
                .put(DEBUG_MODE_KEY, UserIdProvider.isDebugMode())
                .build();
    }
}
