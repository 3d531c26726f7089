/*
 * Forwards debug messages from the Unity bridge to ToastLog.debug unchanged.
 */
package com.pridalio.android.unity.core;

import com.pridalio.android.ToastLog;

public class UnityLog {

    public static void d(String tag, String message) {
        ToastLog.debug(tag, message);
    }
}
