/*
 * Records one use of an SDK as an EVENT audit entry of project "toast-sdk", whose only extra field
 * is "sdk" holding the given name.
 */
package com.pridalio.android.audit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogCategory;

import java.util.Collections;

public class SdkUsageAudit {

    public static void logSdkUsage(@NonNull Context context, @NonNull String sdkName) {
        AuditLogger.getInstance(context).sendLog("toast-sdk", LogCategory.EVENT, "SDK usage",
                Collections.<String, Object>singletonMap("sdk", sdkName));
    }
}
