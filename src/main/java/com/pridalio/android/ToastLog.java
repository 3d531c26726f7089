/*
 * Wraps android.util.Log. Verbose and debug lines are written only while UserIdProvider's debug
 * mode is on, whereas warn and error lines are always written.
 */
package com.pridalio.android;

import android.util.Log;

/**
 * SDK 로그. verbose, debug 로그는 디버그 모드에서만 출력됩니다.
 */
public class ToastLog {

    public static void verbose(String tag, String message) {
        if (UserIdProvider.isDebugMode()) {
            Log.v(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (UserIdProvider.isDebugMode()) {
            Log.d(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
