package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 구매 정보를 가지고있는 결과 데이터, 인앱결제 관련 API 요청 결과.
 *
 */
public class IapResultWithPurchase extends IapResult {
    @Nullable
    private final IapPurchase purchase;

    IapResultWithPurchase(int code,
                          @NonNull String message,
                          @Nullable Throwable cause,
                          @Nullable IapPurchase purchase) {
        super(code, message, cause);
        this.purchase = purchase;
    }

    /**
     * 구매 결과를 생성하는 생성자
     *
     * @param result 기본 API 요청 결과
     * @param purchase 구매 성공 시, purchase 정보 또는 {@code null}
     */
    public IapResultWithPurchase(@NonNull IapResult result, @Nullable IapPurchase purchase) {
        this(result.getCode(), result.getMessage(), result.getCause(), purchase);
    }

    public IapResultWithPurchase(@NonNull IapResult result) {
        this(result, null);
    }

    public IapResultWithPurchase(@NonNull IapException exception) {
        this(exception.getResult());
    }

    /**
     * 구매 결과 관련 데이터 반환
     *
     * @return 구매 결과 관련 데이터
     */
    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }
}
