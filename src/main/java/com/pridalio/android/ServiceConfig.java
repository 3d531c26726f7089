package com.pridalio.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 서비스 존(Service zone). 존마다 다른 API 호스트를 사용합니다.
 */
public enum ServiceConfig {
    DEFAULT("REAL"),
    ALPHA("ALPHA"),
    BETA("BETA");

    @NonNull
    private final String value;

    ServiceConfig(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    /**
     * Returns the zone whose value matches the text, ignoring case, or the fallback for an
     * unknown or empty text.
     */
    @NonNull
    public static ServiceConfig parse(@Nullable String text, @NonNull ServiceConfig fallback) {
        for (ServiceConfig config : values()) {
            if (config.value.equalsIgnoreCase(text)) {
                return config;
            }
        }
        return fallback;
    }
}
