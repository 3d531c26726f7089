package com.pridalio.android.unity.core;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

/**
 * Sends a message to a method of a Unity GameObject.
 */
public class UnitySendMessageCallback {

    /** The GameObject of the plugin in the game. */
    static final String PLUGIN_OBJECT_NAME = "PridalioUnityPlugin";

    @NonNull
    private final String objectName;
    @NonNull
    private final String methodName;

    public UnitySendMessageCallback(@NonNull String objectName, @NonNull String methodName) {
        this.objectName = objectName;
        this.methodName = methodName;
    }

    /** Sends to a method of the plugin's own GameObject. */
    public UnitySendMessageCallback(@NonNull String methodName) {
        this(PLUGIN_OBJECT_NAME, methodName);
    }

    public void onCallback(@NonNull String message) {
        UnityPlayer.UnitySendMessage(objectName, methodName, message);
    }
}
