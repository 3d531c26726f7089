package com.pridalio.android.iap.google.errors;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.BillingException;

/**
 * Maps Google Play billing response codes to in-app purchase results.
 */
public class BillingErrorMapper {

    /**
     * The store's codes 0 to 8, -1 and -2 are the in-app purchase codes of the same value; any
     * other code maps to 6.
     */
    @NonNull
    public static IapResult toIapResult(int responseCode) {
        return toIapResult(responseCode, null);
    }

    /**
     * Keeps the {@link BillingException} as the cause.
     */
    @NonNull
    public static IapException toIapException(@NonNull BillingException billingException) {
        return new IapException(toIapResult(billingException.getErrorInfo().getCode(), billingException));
    }

    @NonNull
    private static IapResult toIapResult(int responseCode, BillingException cause) {
        int code = (responseCode >= -2 && responseCode <= 8) ? responseCode : 6;
        return new IapResult(code, IapResult.getMessageForCode(code), cause);
    }
}
