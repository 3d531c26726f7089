/*
 * Builds a JSON audit entry from the caller's optional fields plus project, category name, message
 * and the app's package name, and writes it as a single debug log line. Because it goes through
 * ToastLog.debug, entries appear only in debug mode. One instance is kept per application context.
 */
package com.pridalio.android.audit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastLog;
import com.pridalio.android.logger.LogCategory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes each audit entry as one JSON line through {@link ToastLog}.
 */
public class AuditLogger {

    private static AuditLogger instance;

    @NonNull
    private final Context appContext;

    private AuditLogger(@NonNull Context appContext) {
        this.appContext = appContext;
    }

    @NonNull
    public static synchronized AuditLogger getInstance(@NonNull Context context) {
        // Identity check on the application context; a different one replaces the cached instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AuditLogger(context.getApplicationContext());
        }
        return instance;
    }

    public void sendLog(@NonNull String project, @NonNull LogCategory category, @NonNull String message,
                        @Nullable Map<String, Object> fields) {
        try {
            // The four fixed keys are put after the caller's fields, so they overwrite any field
            // with the same name.
            JSONObject entry = (fields != null) ? new JSONObject(fields) : new JSONObject();
            entry.put("project", project)
                    .put("category", category.name())
                    .put("message", message)
                    .put("packageName", appContext.getPackageName());
            ToastLog.debug("AuditLogger", entry.toString());
        } catch (JSONException e) {
            // A JSONException here is logged as an error and not rethrown, so callers never see
            // it.
            ToastLog.error("AuditLogger", "Failed to write the audit log: " + e);
        }
    }
}
