package com.pridalio.android.unity.core;

/**
 * Result codes that every plugin action may give.
 */
public enum CommonPluginResultCode {
    INVALID_PARAMETER(1001),
    INVALID_CALLBACK(1002),
    PLUGIN_INTERNAL_ERROR(1003);

    private final int code;

    CommonPluginResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
