/*
 * Keeps SDK-wide static state: the user ID, a debug flag that ToastLog reads, and a copy of the
 * optional policies. setUserId broadcasts ACTION_USER_ID_CHANGED only when the ID actually changes
 * and only once initialize has stored an application context.
 */
package com.pridalio.android;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the user ID, the debug mode and the optional policies of the SDK.
 * A change of the user ID after {@link #initialize(Context)} is broadcast as
 * {@link #ACTION_USER_ID_CHANGED} through {@link BroadcastManager}.
 */
public class UserIdProvider {

    public static final String ACTION_USER_ID_CHANGED = "com.pridalio.core.USER_ID_CHANGED";

    @Nullable
    private static Context appContext;
    @Nullable
    private static String userId;
    /**
     * volatile so that a flag set on one thread is seen by logging calls on other threads without
     * taking the class lock.
     */
    private static volatile boolean debugMode;
    @NonNull
    private static List<String> optionalPolicies = new ArrayList<>();

    public static synchronized void initialize(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    @Nullable
    public static synchronized String getUserId() {
        return userId;
    }

    public static void setUserId(@Nullable String newUserId) {
        Context context;
        synchronized (UserIdProvider.class) {
            // TextUtils.equals treats two nulls as equal, so setting null over a null ID sends
            // nothing.
            if (TextUtils.equals(userId, newUserId)) {
                return;
            }
            userId = newUserId;
            context = appContext;
        }
        // The broadcast is sent outside the class lock, using the context captured inside it.
        // Before initialize the new ID is still stored, but no broadcast goes out.
        if (context != null) {
            BroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_ID_CHANGED));
        }
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static synchronized void setOptionalPolicies(@NonNull List<String> policies) {
        // Copies the list, so later changes to the caller's list do not reach the stored policies.
        optionalPolicies = new ArrayList<>(policies);
    }
}
