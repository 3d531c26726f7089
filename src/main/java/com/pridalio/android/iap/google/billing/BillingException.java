package com.pridalio.android.iap.google.billing;

import androidx.annotation.NonNull;

/**
 * Thrown when Google Play billing answers a call with a non-zero response code.
 */
public class BillingException extends Exception {
    private static final long serialVersionUID = -3071852261937470539L;

    @NonNull
    private final BillingErrorInfo errorInfo;

    public BillingException(@NonNull BillingErrorInfo errorInfo) {
        super(errorInfo.getCode() + ":" + errorInfo.getMessage());
        this.errorInfo = errorInfo;
    }

    @NonNull
    public BillingErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
