/*
 * Immutable record of a result code, an optional message and an optional cause, whose constructor
 * only code in this package can call.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.Nullable;

public class MobillResult {
    private final int code;

    @Nullable
    private final String message;

    @Nullable
    private final Throwable cause;

    MobillResult(int code, @Nullable String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        // A null message or cause prints as the word null.
        return "code: " + code + ", message: " + message + ", cause: " + cause;
    }
}
