/*
 * Argument and thread guards: each throws with the caller's message, and the two value checks
 * return their input so they can wrap an assignment.
 */
package com.pridalio.android.util;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public class Preconditions {

    public static <T> T checkNotNull(@Nullable T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static String checkNotNullOrEmpty(@Nullable String text, String message) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException(message);
        }
        return text;
    }

    public static void checkUiThread(String message) {
        // A thread without a looper gets null here, which also differs from the main looper, so
        // the check throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
