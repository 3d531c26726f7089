package com.pridalio.android.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class UiThreads {

    public static void assertUiThread() {
        Preconditions.checkUiThread("This method must be called from the UI thread.");
    }

    /**
     * Runs the runnable at once on the UI thread, or posts it there from any other thread.
     */
    public static void runOnUiThread(@NonNull Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
