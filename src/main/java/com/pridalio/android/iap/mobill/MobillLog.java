/*
 * Discards every tag and message it is given; log has no effect.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

public class MobillLog {
    public static void log(@NonNull String tag, @NonNull String message) { /* no-op */ }
}
