package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱결제 관련 API 요청 결과.<br/>
 * 결과 코드, 결과 메시지 등이 포함됨.
 *
 */
public class IapResult {

    private final int code;
    private final String message;
    private final Throwable cause;

    public IapResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public IapResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    public IapResult(int code) {
        this(code, getMessageForCode(code), null);
    }

    /**
     * 결과에 대한 응답 코드, 성공이면 0, 그 외는 오류 코드가 반환됨.
     *
     * @return 응답 코드
     */
    public int getCode() {
        return code;
    }

    /**
     * 결과 코드에 대응하는 메시지
     *
     * @return 결과 메시지
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * API 요청 결과에 대한 오류 상세 정보 반환, Nullable
     *
     * @return API 요청 결과에 대한 오류 상세 정보 또는 {@code null}
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * 결과 코드에 따라 성공/실패 여부 반환
     *
     * @return 결과 코드가 성공이면 {@code true}, 실패면 {@code false}
     */
    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * 결과 코드에 따라 실패 여부 반환
     *
     * @return 결과 코드가 실패면 {@code true}, 성공이면 {@code false}
     */
    public boolean isError() {
        return !isSuccess();
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("code", code)
                .putOpt("message", message)
                .putOpt("cause", cause);
    }

    @Nullable
    public String toPrettyJsonString() {
        try {
            return toJson().toString(2);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;

        }
    }

    @Override
    public String toString() {
        return "IapResult: " + toPrettyJsonString();
    }

    /**
     * 지정된 메시지를 이용한 성공 결과 생성
     *
     * @param message 결과 전달에 대한 메시지
     * @return IapResult 객체
     */
    public static IapResult successWithMessage(@NonNull String message) {
        return new IapResult(0, message);
    }

    /**
     * default 성공 결과 생성
     *
     * @return IapResult 객체
     */
    public static IapResult success() {
        return new IapResult(0,
                             getMessageForCode(0));
    }

    public static String getMessageForCode(int code) {
        switch (code) {
            case 0:
                return "Success.";
            case 1:
                return "User canceled.";
            case 2:
                return "Network connection is down.";
            case 3:
                return "API version is not supported for the type requested.";
            case 4:
                return "Requested product is not available.";
            case 5:
                return "Developer error.";
            case 6:
                return "Fatal error during the API action.";
            case 7:
                return "Failure to purchase since product is already owned.";
            case 8:
                return "Failure to consume since product is not owned.";
            case 9:
                return "User ID is not registered.";
            case 101:
                return "App is not active.";
            case 102:
                return "Network not connected.";
            case 103:
                return "Failure to verify purchase.";
            case 104:
                return "Purchase already consumed.";
            case 105:
                return "Purchase already refunded.";
            case -1:
                return "Store service is not connected.";
            case -2:
                return "Requested feature is not supported.";
            case 402:
                return "Redbean service is not updated or installed.";
            case 405:
                return "Redbean purchase callback not arrived.";
            case 404:
                return "Redbean purchase failed.";
            case 303:
                return "Abnormal purchase request.";
            case 401:
                return "Redbean service is not logged in.";
            case 301:
                return "OneStore service is not logged in.";
            case 302:
                return "OneStore service is not updated or installed.";
            case 304:
                return "Purchase request failed.";
            case 9999:
                return "Undefined error.";
            default:
                return "Unknown error.";
        }
    }
}
