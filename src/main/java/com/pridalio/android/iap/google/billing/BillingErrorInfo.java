package com.pridalio.android.iap.google.billing;

import androidx.annotation.Nullable;

/**
 * The response code and debug message of a failed Google Play billing call.
 */
public class BillingErrorInfo {
    private final int code;
    @Nullable
    private final String message;

    public BillingErrorInfo(int code, @Nullable String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
