/*
 * Pairs a Unity-side result code with a message; both are set once in the constructor and only
 * read afterwards.
 */
package com.pridalio.android.unity.iap;

import androidx.annotation.NonNull;

public class UnityIapResult {
    private int mCode;
    private String mMessage;

    public UnityIapResult(int code, @NonNull String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    /**
     * Ready-made failure using INITIALIZE_ERROR, that is code 50000.
     */
    @NonNull
    public static UnityIapResult initializeError() {
        return new UnityIapResult(UnityIapResponseCode.INITIALIZE_ERROR, "ToastIAP is not initialized");
    }
}
