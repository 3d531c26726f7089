package com.pridalio.android.iap.google;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import lombok.SneakyThrows;

/**
 * 결제 내역 인증 요청 작업.
 */
class VerifyPurchaseTask {

    private static final String TAG = "VerifyPurchaseTask";

    private static final String EVENT_TYPE_CHANGE_PURCHASE_STATUS = "CHANGE_PURCHASE_STATUS";

    private static final String EVENT_TYPE_CONSUME_PURCHASE = "CONSUME_PURCHASE";

    private static final String EVENT_TYPE_VERIFY_PURCHASE = "VERIFY_PURCHASE";

    @NonNull
    private final GoogleBillingFacade repository;
    @NonNull
    private final BillingPurchase purchase;
    @NonNull
    private final DeveloperPayload developerPayload;
    /**
     * Stays null until runVerification sets it. Every error report happens after that point.
     */
    @Nullable
    private Boolean isPromotion;

    VerifyPurchaseTask(@NonNull final GoogleBillingFacade repository,
                       @NonNull final BillingPurchase purchase, @NonNull final DeveloperPayload developerPayload)
    {
        this.repository = repository;
        this.purchase = purchase;
        this.developerPayload = developerPayload;
    }

    /**
     * 결제 인증 작업을 진행한다.<br>
     * 결제 상태를 변경하고 소비되지 않은 소모성 결제를 소비할 수 있다.
     *
     * @return 결제 인증 결과. 서버 인증이 오류 코드 105 로 끝난 경우 null
     * @throws IapException 인증 실패 시 예외
     */
    @WorkerThread
    public IapPurchase runVerification() throws IapException {
        IapLog.logVerbose(TAG, "Execute the purchase verification task."
                + "\npurchase: " + purchase
                + "\ndeveloperPayload: " + developerPayload
        );

        // The check reads the order id. When it is empty, the server receives amount 0 and an
        // empty currency code instead of the payload price.
        isPromotion = TextUtils.isEmpty(purchase.getOrderId());
        // An unsupported type fails with code 4 before any server call, so nothing is verified or
        // consumed.
        checkProductType(developerPayload.getProductType());

        final long amountMicros;
        final String currencyCode;

        if (isPromotion) {
            amountMicros = 0L;
            currencyCode = "";
        } else {
            amountMicros = developerPayload.getPriceAmountMicros();
            currencyCode = developerPayload.getPriceCurrencyCode();
        }

        final String productType = developerPayload.getProductType();
        // Taken from the payload, not from any caller, so all reports from this task use the
        // payload's user.
        final String userId = developerPayload.getUserId();

        // 결제 내역을 서버에 인증 요청한다.
        final IapPurchase result = verifyWithServer(purchase, userId, amountMicros, currencyCode);

        // 결제 인증을 완료하면 결제 상태를 변경 요청한다.
        if (result != null) {
            // A null result (code 105) skips the status change but still reaches consumption
            // below. If verifyWithServer or changeStatus throws, the purchase is not consumed.
            changeStatus(result);
        }

        // 소모성 인앱 상품이면 결제를 소비한다.
        consumePurchase(productType, purchase);

        IapLog.logVerbose(TAG, "Purchase verification task finished.");

        return result;
    }

    /**
     * SneakyThrows lets the IapException escape undeclared, and runVerification declares it for
     * its callers.
     */
    @SneakyThrows
    private void checkProductType(@NonNull String productType) {
        if (!GoogleBillingFacade.isProductType(productType)) {
            final IapException e = new IapException(
                    4,
                    String.format("Product type(\"%s\") is not supported.", productType)
            );

            reportError(EVENT_TYPE_VERIFY_PURCHASE, e);
            throw e;
        }
    }

    /**
     * 결제 내역을 서버에 인증 요청한다.
     *
     * @param purchase      Google 결제
     * @param userId        사용자 ID
     * @param amountMicros  구매한 상품의 가격
     * @param currencyCode  구매한 상품의 가격의 통화 코드
     * @return 인증된 결제. 오류 코드 105 로 실패한 경우 null 반환
     * @throws IapException 결제 내역 인증 실패 시 예외
     */
    @Nullable
    private IapPurchase verifyWithServer(@NonNull BillingPurchase purchase, @NonNull String userId,
                                         long amountMicros, @NonNull String currencyCode) throws IapException
    {
        try {
            final IapPurchase result = repository.createPayment(
                    userId, GoogleBillingFacade.microsToAmount(amountMicros), currencyCode, purchase);

            IapLog.logVerbose(TAG, "Purchase verification was successful: " + result);
            reportStatus(EVENT_TYPE_VERIFY_PURCHASE, "Purchase verification was successful.");

            return result;

        } catch (IapException e) {
            IapLog.logError(TAG, "Failed to verify purchase: " + e);
            reportError(EVENT_TYPE_VERIFY_PURCHASE, e);

            // Code 105 is still reported before null is returned.
            if (e.getResult().getCode() == 105) {
                // 이 오류 코드는 예외로 전달하지 않고 null 을 반환한다.
                return null;
            }

            throw e;
        }
    }

    /**
     * 결제 상태를 변경 요청한다.<br>
     * 서버 인증에 성공한 경우에만 호출한다.
     *
     * @param result {@link #verifyWithServer} 의 인증 결과
     * @throws IapException 액세스 토큰이 없거나 결제 상태 변경 실패 시 예외
     */
    @SneakyThrows
    private void changeStatus(@NonNull IapPurchase result) {
        // Without an access token the status cannot be changed. This throws code 5 and skips
        // consumption.
        if (result.getAccessToken() == null) {
            final IapException e = new IapException(
                    5,
                    "Access token cannot be null."
            );

            reportError(EVENT_TYPE_VERIFY_PURCHASE, e);
            throw e;
        }

        try {
            // 인증을 완료한 결제 내역의 상태를 VERIFY_COMPLETED 로 변경 요청한다.
            repository.sendConsumeRequest(result.getPaymentSequence(), "VERIFY_COMPLETED", result.getAccessToken());

        } catch (IapException e) {
            IapLog.logError(TAG, "Failed to change purchase status: " + e);
            reportError(EVENT_TYPE_CHANGE_PURCHASE_STATUS, e);

            // Code 104 is reported and swallowed, and the success log and report below are
            // skipped.
            if (e.getResult().getCode() == 104) {
                // 이 오류 코드는 예외로 전달하지 않는다.
                return;
            }

            throw e;
        }

        IapLog.logVerbose(TAG, "Purchase status changing was successful: " + result.getPaymentId());
        reportStatus(EVENT_TYPE_CHANGE_PURCHASE_STATUS, "Purchase status changing was successful.");
    }

    /**
     * 소모성(CONSUMABLE) 인앱 상품이면 결제를 소비한다.<br>
     * 소비 실패는 예외로 전달하지 않는다.
     *
     * @param productType 상품 타입
     * @param purchase Google 결제
     */
    private void consumePurchase(@NonNull final String productType,
                                 @NonNull final BillingPurchase purchase)
    {
        // The comparison ignores case. A consumption failure is only reported, so the verified
        // result is still returned.
        if ("CONSUMABLE".equalsIgnoreCase(productType)) {
            try {
                repository.consumePurchase(purchase.getPurchaseToken());

                IapLog.logVerbose(TAG, "Purchase consumption was successful: " + purchase.getProductId());
                reportStatus(EVENT_TYPE_CONSUME_PURCHASE, "Purchase consumption was successful.");

            } catch (IapException e) {
                IapLog.logError(TAG, "Failed to consume purchase: " + e);
                reportError(EVENT_TYPE_CONSUME_PURCHASE, e);
            }
        }
    }

    /**
     * Unlike error reports, status reports do not include isPromotion.
     */
    private void reportStatus(@NonNull String eventTypeId, @NonNull String message) {
        AnalyticsLogger.logEvent(repository, eventTypeId, message, developerPayload.getUserId(), purchase);
    }

    private void reportError(@NonNull String eventTypeId, @NonNull IapException e) {
        AnalyticsLogger.logEvent(repository, eventTypeId, e.getMessage(), developerPayload.getUserId(), e.getResult(), purchase, isPromotion);
    }
}
