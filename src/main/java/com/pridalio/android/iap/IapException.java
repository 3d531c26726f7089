package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 결제 관련 오류에 대한 커스텀 Exception, 내부에 관련 API 요청 결과간의 정보를 담고 있음.
 *
 */
public class IapException extends Exception {

    private static final long serialVersionUID = -5986015274432632336L;

    private final IapResult mResult;

    /**
     * IapResult를 이용하여 생성하는 예외 생성자
     *
     * @param result IapResult로 되어있는 API 요청 결과
     */
    public IapException(@NonNull IapResult result) {
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    /**
     * code, message, cause를 이용하여 생성하는 예외 생성자
     *
     * @param code 결과 코드
     * @param message 메시지
     * @param cause 오류 원인
     */
    public IapException(int code, @NonNull String message, @Nullable Throwable cause) {
        this(new IapResult(code, message, cause));
    }

    /**
     * code, message를 이용하여 생성하는 예외 생성자
     *
     * @param code 결과 코드
     * @param message 메시지
     */
    public IapException(int code, @NonNull String message) {
        this(new IapResult(code, message, null));
    }

    /**
     * code를 이용하여 생성하는 예외 생성자
     *
     * @param code 결과 코드
     */
    public IapException(int code) {
        this(new IapResult(code, IapResult.getMessageForCode(code), null));
    }

    @NonNull
    public IapResult getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return mResult.toString();
    }
}
