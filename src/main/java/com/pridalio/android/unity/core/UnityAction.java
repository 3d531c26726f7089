package com.pridalio.android.unity.core;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.unity3d.player.UnityPlayer;

/**
 * A plugin action, run by {@link UnityPlugin} for the requests whose URI is its own.
 */
public abstract class UnityAction {

    @NonNull
    private String transactionId = "";

    protected abstract ToastUnityUri getUri();

    @NonNull
    protected abstract NativeMessage action(@NonNull ToastUnityRequest request);

    @NonNull
    NativeMessage handle(@NonNull ToastUnityRequest request) {
        transactionId = request.getTransactionId();
        return action(request);
    }

    /** The activity that Unity runs in, or null. */
    @Nullable
    protected Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    /** The transaction ID of the request being handled. */
    @NonNull
    protected String getTransactionId() {
        return transactionId;
    }
}
