/*
 * Forwards each call, tag and message unchanged, to the ToastLog method of the same level:
 * verbose, error, warn or debug.
 */
package com.pridalio.android.iap;

import com.pridalio.android.ToastLog;

/**
 * 결제 관련 로깅
 *
 */
public class IapLog {

    public static void logVerbose(String tag, String message) {
        ToastLog.verbose(tag, message);
    }

    public static void logError(String tag, String message) {
        ToastLog.error(tag, message);
    }

    public static void logWarning(String tag, String message) {
        ToastLog.warn(tag, message);
    }

    public static void logDebug(String tag, String message) {
        ToastLog.debug(tag, message);
    }

}
