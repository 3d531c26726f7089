/*
 * Integer result codes reported to Unity for purchase operations, held as constants in an
 * annotation with source retention. The annotation itself is dropped at compile time, while the
 * constants stay usable as compile-time values.
 */
package com.pridalio.android.unity.iap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.LOCAL_VARIABLE, ElementType.PARAMETER, ElementType.METHOD})
@SuppressWarnings("unused")
public @interface UnityIapResponseCode {
    int SUCCESS = 0;
    int BASE_CODE = 50000;
    // Shares the value 50000 with BASE_CODE.
    int INITIALIZE_ERROR = BASE_CODE;
    int NOT_SUPPORTED_FEATURE = 50001;
    int NOT_AVAILABLE_STORE = 50002;
    int UNAVAILABLE_PRODUCT = 50003;
    int ALREADY_OWNED_PRODUCT = 50004;
    int ALREADY_PROGRESSING_PURCHASE = 50005;
    int INVALID_USER = 50006;
    int USER_CANCELED = 50007;
    int STORE_ERROR = 50008;
    int VERIFY_PURCHASE_ERROR = 50009;
    int CHANGE_STATUS_ERROR = 50010;
    int RENEW_SUBSCRIPTION_ERROR = 50011;
    int UNAVAILABLE_PURCHASE_BY_REFUND = 50012;

    // Lies outside the 50000 range, unlike every other error code here.
    int NETWORK_NOT_CONNECTED = 10002;

    int ONE_STORE_BASE_CODE = 51000;
    // The ONE_STORE_BASE_CODE group runs from 51000 to 51003, each code an offset from that base.
    int ONESTORE_SERVICE_NOT_LOGGED_IN = ONE_STORE_BASE_CODE;
    int ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED = ONE_STORE_BASE_CODE + 1;
    int ONESTORE_SECURITY_ERROR = ONE_STORE_BASE_CODE + 2;
    int ONESTORE_PURCHASE_FAILED = ONE_STORE_BASE_CODE + 3;

    int UNDEFINED_ERROR = 59999;
}
