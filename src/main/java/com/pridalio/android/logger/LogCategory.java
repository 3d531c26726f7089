/*
 * An enum with exactly two constants, EVENT and RESULT, in declared order.
 */
package com.pridalio.android.logger;

public enum LogCategory {
    EVENT,
    RESULT
}
