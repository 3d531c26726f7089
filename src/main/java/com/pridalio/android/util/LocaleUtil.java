/*
 * Returns the default locale's country code, which may be empty.
 */
package com.pridalio.android.util;

import java.util.Locale;

public class LocaleUtil {

    public static String getDefaultCountry() {
        return Locale.getDefault().getCountry();
    }
}
