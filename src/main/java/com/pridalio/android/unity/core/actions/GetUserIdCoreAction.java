/*
 * Answers a request with the current user ID read from UserIdProvider, placed under the "userId"
 * key of a NativeMessage built for this action.
 */
package com.pridalio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.pridalio.android.UserIdProvider;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

public class GetUserIdCoreAction extends UnityAction {

    private static final String TAG = "ToastUnityCore.GetUserIdAction";

    public static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/getUserId");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest toastUnityRequest) {
        // No success flag or result code is set here, so the reply carries the builder's defaults
        // plus the user ID.
        return NativeMessage.newBuilder(this)
                .put("userId", UserIdProvider.getUserId())
                .build();
    }
}
