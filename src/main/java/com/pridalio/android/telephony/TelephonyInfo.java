package com.pridalio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

/**
 * TelephonyManager API 중 몇 가지만 제공
 *
 */
public final class TelephonyInfo {

    /**
     * 현재 연결된 네트워크의 국가 코드와 이동통신사 코드
     *
     * @param context 페이지 컨텍스트
     * @return '국가 코드' + '이동통신사 코드' 또는 '알 수 없는 경우 null
     */
    public static String getNetworkOperator(@NonNull Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        if (manager == null) {
            return null;
        }
        return manager.getNetworkOperator();
    }

    /**
     * 현재 연결된 네트워크의 이동통신사 이름
     *
     * @param context 페이지 컨텍스트
     * @return 이동통신사 이름 또는 알 수 없는 경우 null
     */
    public static String getNetworkOperatorName(@NonNull Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        if (manager == null) {
            return null;
        }
        return manager.getNetworkOperatorName();
    }

    /**
     * 유심의 ISO 국가 코드
     *
     * @param context 페이지 컨텍스트
     * @return 유심의 ISO 국가 코드 또는 알 수 없는 경우 null
     */
    public static String getSimCountryIso(@NonNull Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        if (manager == null) {
            return null;
        }
        return manager.getSimCountryIso();
    }

    private static TelephonyManager getTelephonyManager(@NonNull Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
