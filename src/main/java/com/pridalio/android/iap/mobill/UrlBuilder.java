/*
 * Picks the purchase server base URL. A set system property wins outright; otherwise the ALPHA and
 * BETA zones each map to their own host, and any other zone uses the GSLB host only when gslb is
 * true.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceConfig;

import java.net.MalformedURLException;
import java.net.URL;

class UrlBuilder {

    /**
     * System property that, when set, points every zone at the given base URL instead.
     */
    static final String BASE_URL_PROPERTY = "pridalio.iap.baseUrl";

    @NonNull
    static URL buildUrl(@NonNull ServiceConfig serviceConfig, boolean gslb) throws MalformedURLException {
        return new URL(baseUrl(serviceConfig, gslb));
    }

    @NonNull
    private static String baseUrl(@NonNull ServiceConfig serviceConfig, boolean useGslb) {
        // Read on each call, so setting or clearing the property affects the next request; its
        // value is used as given, and a malformed one surfaces as MalformedURLException from
        // buildUrl.
        String override = System.getProperty(BASE_URL_PROPERTY);
        if (override != null) {
            return override;
        }

        if (ServiceConfig.ALPHA.equals(serviceConfig)) {
            return "https://alpha-iap.example";
        } else if (ServiceConfig.BETA.equals(serviceConfig)) {
            return "https://beta-iap.example";
        }

        return useGslb ? "https://iap-gslb.example" : "https://iap.example";
    }
}
