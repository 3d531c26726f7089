package com.pridalio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * The trace error that the billing server attaches to a failed result.
 */
public class MobillTraceException extends Exception {
    private static final long serialVersionUID = 2486317520573411470L;

    public MobillTraceException(int code, @Nullable String message) {
        super(code + ":" + message);
    }
}
