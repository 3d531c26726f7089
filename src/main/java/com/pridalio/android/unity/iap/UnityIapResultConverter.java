/*
 * Translates an IapResult into a UnityIapResult by mapping its numeric code onto
 * UnityIapResponseCode values. Each result gets either a fixed message or detail text built from
 * the result and its cause. Code 8 is checked before the switch, and any code not listed falls to
 * UNDEFINED_ERROR, so every input yields a result.
 */
package com.pridalio.android.unity.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapResult;

@SuppressWarnings("WeakerAccess")
public class UnityIapResultConverter {
    private UnityIapResultConverter() {
    }

    @NonNull
    public static UnityIapResult convert(@NonNull IapResult response) {
        // Handled ahead of the switch: code 8 becomes STORE_ERROR (50008) with the detail text.
        if (isStoreError(response)) {
            return new UnityIapResult(UnityIapResponseCode.STORE_ERROR, toString(response));
        }
        switch (response.getCode()) {
            case 0:
                return new UnityIapResult(UnityIapResponseCode.SUCCESS, "Success");
            case -2:
                return new UnityIapResult(UnityIapResponseCode.NOT_SUPPORTED_FEATURE, "This feature is not supported");
            // Three codes share one outcome: -1, 2 and 3 all become NOT_AVAILABLE_STORE, with the
            // detail text appended.
            case -1:
            case 2:
            case 3:
                return new UnityIapResult(UnityIapResponseCode.NOT_AVAILABLE_STORE, "Store is not available : " + toString(response));
            case 1:
                return new UnityIapResult(UnityIapResponseCode.USER_CANCELED, "Purchase is cancelled");
            case 4:
                return new UnityIapResult(UnityIapResponseCode.UNAVAILABLE_PRODUCT, "Product is not available");
            case 7:
                return new UnityIapResult(UnityIapResponseCode.ALREADY_OWNED_PRODUCT, toString(response));
            case 9:
                return new UnityIapResult(UnityIapResponseCode.INVALID_USER, "Invalid user");
            case 103:
                return new UnityIapResult(UnityIapResponseCode.VERIFY_PURCHASE_ERROR, toString(response));
            case 102:
                return new UnityIapResult(UnityIapResponseCode.NETWORK_NOT_CONNECTED, toString(response));
            case 301:
                return new UnityIapResult(UnityIapResponseCode.ONESTORE_SERVICE_NOT_LOGGED_IN, toString(response));
            case 302:
                return new UnityIapResult(UnityIapResponseCode.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED, toString(response));
            case 303:
                return new UnityIapResult(UnityIapResponseCode.ONESTORE_SECURITY_ERROR, toString(response));
            case 304:
                return new UnityIapResult(UnityIapResponseCode.ONESTORE_PURCHASE_FAILED, toString(response));
            // Unlisted codes, e.g. 5, become UNDEFINED_ERROR 59999 and keep the detail text.
            default:
                return new UnityIapResult(UnityIapResponseCode.UNDEFINED_ERROR, toString(response));
        }
    }

    private static boolean isStoreError(@NonNull IapResult response) {
        return (response.getCode() == 8);
    }

    @NonNull
    private static String toString(@NonNull IapResult response) {
        // Without a cause only the result message is used. With one, e.g. message "m" and cause
        // message "x", the text is "m (x)" followed by a newline and the cause's toString.
        final Throwable cause = response.getCause();
        if (null == cause) return response.getMessage();
        return response.getMessage() + " (" + cause.getMessage() + ")" + '\n' + cause.toString();
    }
}
