/*
 * Translates the result code of a MobillException into an in-app purchase result code and wraps it
 * in an IapResult, or in an IapException built from that result. The original exception is kept as
 * the result's cause. The message is looked up with IapResult.getMessageForCode for the mapped
 * code.
 */
package com.pridalio.android.iap.util;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.mobill.MobillException;

/**
 * {@link MobillException}을 변환하는 유틸리티<br>
 */
public class MobillErrorMapper {

    /**
     * {@link MobillException} 객체를 {@link IapException} 객체로 변환합니다.<br>
     * @return IapException.
     */
    public static IapException toIapException(@NonNull MobillException mobillException) {
        return new IapException(toIapResult(mobillException));
    }

    /**
     * {@link MobillException} 객체를 {@link IapResult} 객체로 변환합니다.<br>
     * Mobill 결과 코드를 인앱결제 결과 코드로 매핑합니다.
     * @return IapResult.
     */
    public static IapResult toIapResult(@NonNull MobillException mobillException) {
        int code;

        switch (mobillException.getResult().getCode()) {
            // Code 0 passes through unchanged as 0.
            case 0:
                code = 0;
                break;

            case 5024:
                code = 104;
                break;

            case 5025:
                code = 105;
                break;

            // Two source codes share one target: 9 and 1100 both map to 5.
            case 9:
            case 1100:
                code = 5;
                break;

            case 1:
                code = 102;
                break;

            case 8:
                code = 101;
                break;

            case 1106:
                code = 103;
                break;

            case 5042:
                code = 405;
                break;

            // Any code not listed, for example 42, maps to 6.
            default:
                code = 6;
                break;
        }

        return new IapResult(code, IapResult.getMessageForCode(code), mobillException);
    }
}
