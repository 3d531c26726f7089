package com.pridalio.android.unity.core;

import androidx.annotation.NonNull;

/**
 * The Unity GameObject and method that receive the later result of a request.
 */
public class UnityCallbackInfo {

    @NonNull
    private final String objectName;
    @NonNull
    private final String methodName;

    UnityCallbackInfo(@NonNull String objectName, @NonNull String methodName) {
        this.objectName = objectName;
        this.methodName = methodName;
    }

    @NonNull
    public String getObjectName() {
        return objectName;
    }

    @NonNull
    public String getMethodName() {
        return methodName;
    }
}
