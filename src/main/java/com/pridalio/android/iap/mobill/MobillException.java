/*
 * Checked exception that carries a MobillResult, building its message from the code and message
 * and reusing the result's cause.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MobillException extends Exception {
    private static final long serialVersionUID = 3909623645210498193L;

    @NonNull
    private final MobillResult mResult;

    public MobillException(@NonNull MobillResult result) {
        // With code 3 and message "busy" the text is "3:busy"; a null message yields "3:null".
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    MobillException(int code, @Nullable String message, @Nullable Throwable cause) {
        this(new MobillResult(code, message, cause));
    }

    MobillException(int code, @Nullable String message) {
        this(new MobillResult(code, message, null));
    }

    @NonNull
    public MobillResult getResult() {
        return mResult;
    }
}
