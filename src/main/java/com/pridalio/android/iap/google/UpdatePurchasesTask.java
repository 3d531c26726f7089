/*
 * Turns one Google Play purchase-update callback, made of a response code and an optional purchase
 * list, into a list of per-purchase results. A nonzero response code ends the task at once with a
 * single error entry. Otherwise each purchase gets a developer payload: the one parsed from the
 * purchase, or else one built from product lookups and the user ID. Each purchase is then handed
 * to VerifyPurchaseTask. A failure on one purchase becomes an error entry and does not stop the
 * rest, and every analytics event goes out under one event type with the possibly null user ID.
 */
package com.pridalio.android.iap.google;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResultWithPurchase;
import com.pridalio.android.iap.google.billing.api.BillingProduct;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.errors.BillingErrorMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 결제 결과 처리 작업.
 */
class UpdatePurchasesTask {

    private static final String TAG = "UpdatePurchasesTask";

    /**
     * Tags every analytics event this task sends, status and error alike.
     */
    private static final String EVENT_TYPE_ID = "UPDATE_PURCHASES";

    /**
     * Used for product lookups and verification, and passed to every analytics call.
     */
    @NonNull
    private final GoogleBillingFacade repository;

    /**
     * 결제 요청을 실행한 사용자 ID.
     */
    @Nullable
    private final String userId;

    /**
     * Google Play 결제 응답 값
     */
    private final int responseCode;

    /**
     * Google Play 결제 목록
     */
    @Nullable
    private final List<BillingPurchase> purchases;

    /**
     * Both userId and purchases may be null. With response code 0 and a null list, the task
     * returns an empty list.
     */
    UpdatePurchasesTask(@NonNull final GoogleBillingFacade repository,
                        @Nullable final String userId, final int responseCode,
                        @Nullable final List<BillingPurchase> purchases)
    {
        this.repository = repository;
        this.userId = userId;
        this.responseCode = responseCode;
        this.purchases = purchases;
    }

    /**
     * 결제 결과 처리 작업을 진행한다.
     *
     * @return 결제 결과 처리 결과 목록
     */
    @WorkerThread
    @NonNull
    public List<IapResultWithPurchase> updatePurchases() {
        IapLog.logVerbose(TAG, "Execute the purchases updating task."
                + "\nuserId: " + userId
                + "\nbillingResponse: " + responseCode
                + "\npurchases: " + purchases
        );

        // Sent before the response code is checked, so failed callbacks are recorded too. The
        // count is 0 when purchases is null.
        reportStatus("Update purchase("
                + "responseCode: " + responseCode
                + ", " + (purchases != null ? purchases.size() : 0) + " purchases)."
        );

        final List<IapResultWithPurchase> results = new ArrayList<>();

        // Example: code 0 maps to success and the loop runs. Any other code maps through
        // BillingErrorMapper to an error, and the result holds just one entry with no purchase.
        // Any purchases delivered with that code are ignored.
        final IapResult result = resolveResponse(responseCode);
        if (result.isError()) {
            results.add(new IapResultWithPurchase(result));
            return results;
        }

        if (purchases != null) {
            for (BillingPurchase billingPurchase : purchases) {
                IapLog.logVerbose(TAG, "Updated purchase: " + billingPurchase);
                IapResultWithPurchase purchaseResult;

                // Failures are caught per purchase, so results keep one entry per purchase, in
                // list order, and later purchases are still processed.
                try {
                    final IapPurchase purchase = processPurchase(billingPurchase);
                    purchaseResult = new IapResultWithPurchase(IapResult.success(), purchase);

                } catch (IapException e) {
                    IapLog.logError(TAG, "Failed to purchase: " + e);
                    purchaseResult = new IapResultWithPurchase(e);
                }

                results.add(purchaseResult);
            }
        }

        IapLog.logVerbose(TAG, "Purchases updating task finished: " + results);

        return results;
    }

    /**
     * 결제를 처리한다.<br>
     * SDK 서버에 인증 요청한다.
     *
     * @param purchase Google 결제
     * @return 처리 결과
     * @throws IapException 처리 실패 시 예외
     */
    @NonNull
    private IapPurchase processPurchase(@NonNull BillingPurchase purchase) throws IapException {
        // A payload parsed from the purchase wins. The user ID is needed only when no payload can
        // be parsed.
        DeveloperPayload metadata = parsePurchaseMetadata(purchase);

        if (metadata == null) {
            IapLog.logDebug(TAG, "DeveloperPayload of purchase is null.");

            // TextUtils.isEmpty treats null and "" the same. Without a user ID no payload can be
            // built, so the purchase fails with result code 9, which is reported before the throw.
            if (TextUtils.isEmpty(userId)) {
                IapLog.logDebug(TAG, "User id is null or empty.");

                final IapResult result = new IapResult(9);
                reportError(result);

                throw new IapException(result);
            }

            // The product lookup must come first, because its product type selects the billing
            // type for the details query.
            final IapProduct product = queryProduct(purchase.getProductId());
            final BillingProduct details = queryProductDetails(product.getProductType(), purchase.getProductId());

            metadata = createPayload(product, details, userId);
        }

        return verifyPurchase(purchase, metadata);
    }

    /**
     * Google Play 결제 응답 값을 기반으로 결제 결과를 생성한다.
     *
     * @param responseCode Google Play 결제 응답 값. 0 이면 성공
     * @return 결제 결과
     */
    @NonNull
    private IapResult resolveResponse(int responseCode) {
        // On failure this method sends the error event itself, so the caller only adds the result
        // entry.
        IapResult result = IapResult.success();

        if (responseCode != 0) {
            result = BillingErrorMapper.toIapResult(responseCode);
            reportError(result);
        }

        return result;
    }

    @NonNull
    private IapProduct queryProduct(@NonNull String productId) throws IapException {
        try {
            return repository.getProduct(productId, false);

        } catch (IapException e) {
            IapLog.logError(TAG, "Failed to query product." + e);
            // The error is reported here and rethrown, and updatePurchases turns it into this
            // purchase's error entry.
            reportError(e);
            throw e;
        }
    }

    @NonNull
    private BillingProduct queryProductDetails(@NonNull String productType,
                                               @NonNull String productId) throws IapException
    {
        try {
            final String billingType = GoogleBillingFacade.toBillingType(productType);
            return repository.getProductDetails(billingType, productId);

        } catch (IapException e) {
            IapLog.logError(TAG, "Failed to query product details." + e);
            reportError(e);
            throw e;
        }
    }

    /**
     * 결제 내역을 인증한다.<br>
     * 결제 상태를 변경하고 소비되지 않은 소모성 결제를 소비한다.
     *
     * @param purchase          Google 결제
     * @param developerPayload  결제의 추가 정보
     * @return 인증 결과
     * @throws IapException 인증 실패 시 예외
     */
    @NonNull
    private IapPurchase verifyPurchase(@NonNull BillingPurchase purchase,
                                       @NonNull DeveloperPayload developerPayload) throws IapException
    {
        try {
            return new VerifyPurchaseTask(repository, purchase, developerPayload).runVerification();

        } catch (IapException e) {
            // Only logged here, because VerifyPurchaseTask sends its own analytics events for
            // verification failures.
            IapLog.logError(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    /**
     * 결제의 추가 정보를 반환한다.
     *
     * @param purchase Google 결제
     * @return 결제 추가 정보. 정보가 없으면 null 반환
     */
    @Nullable
    private DeveloperPayload parsePurchaseMetadata(@NonNull BillingPurchase purchase) {
        return GoogleBillingFacade.parsePurchaseMetadata(purchase);
    }

    @NonNull
    private DeveloperPayload createPayload(@NonNull IapProduct product,
                                           @NonNull BillingProduct details, @NonNull String userId)
    {
        return GoogleBillingFacade.toPurchaseMetadata(product, details, userId);
    }

    private void reportStatus(@NonNull String message) {
        AnalyticsLogger.logEvent(repository, EVENT_TYPE_ID, message, userId);
    }

    private void reportError(@NonNull IapResult result) {
        // Wraps the result in an exception only to reuse the error event format. The exception is
        // never thrown.
        reportErrorFor(new IapException(result), null);
    }

    private void reportError(@NonNull IapException e) {
        reportErrorFor(e, null);
    }

    private void reportErrorFor(@NonNull IapException e, @Nullable BillingPurchase purchase) {
        // Events from this class never attach a purchase, because both reportError overloads pass
        // null.
        AnalyticsLogger.logEvent(repository, EVENT_TYPE_ID, e.getMessage(), userId, e.getResult(), purchase);
    }
}
