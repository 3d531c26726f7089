package com.pridalio.android.iap.google;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

/**
 * 결제 내역 재처리 작업.
 */
class ReprocessPurchasesTask {

    private static final String TAG = "ReprocessPurchasesTask";

    private static final String EVENT_TYPE_ID = "REPROCESS_PURCHASES";

    @NonNull
    private final GoogleBillingFacade repository;

    /**
     * 조회 대상 상품 타입 목록.
     */
    @NonNull
    private final List<String> skuTypes;

    /**
     * 결제 요청을 실행한 사용자 ID.
     */
    @NonNull
    private final String userId;

    ReprocessPurchasesTask(@NonNull final GoogleBillingFacade repository,
                           @NonNull final List<String> skuTypes, @NonNull final String userId)
    {
        this.repository = repository;
        this.skuTypes = skuTypes;
        this.userId = userId;
    }

    ReprocessPurchasesTask(@NonNull final GoogleBillingFacade repository,
                           @NonNull final String[] skuTypes, @NonNull final String userId)
    {
        // Arrays.asList gives a fixed-size list backed by the array, so later writes to the
        // caller's array show up in skuTypes.
        this(repository, Arrays.asList(skuTypes), userId);
    }

    ReprocessPurchasesTask(@NonNull final GoogleBillingFacade repository,
                           @NonNull final String skuType, @NonNull final String userId)
    {
        this(repository, Collections.singletonList(skuType), userId);
    }

    /**
     * 결제 재처리 작업을 진행한다.<br>
     * 레거시 결제 내역 재처리 작업을 포함한다.
     *
     * @return 결제 재처리 결과 목록
     */
    @WorkerThread
    @NonNull
    public List<IapResultWithPurchase> reprocessPurchases() throws IapException {
        IapLog.logVerbose(TAG, "Execute the purchases reprocessing task."
                + "\nuserId: " + userId
                + "\nskuTypes: " + skuTypes
        );

        final List<IapResultWithPurchase> results = new ArrayList<>();

        // Results follow the order of skuTypes, with one entry per purchase, and legacy results
        // are appended after all of them.
        for (String skuType : skuTypes) {
            IapLog.logVerbose(TAG, "Start to reprocess purchases(" + skuType + ")");
            // queryPurchases rethrows a failed query without declaring it, and this call sits
            // outside the per-purchase try. One failed sku type therefore ends the whole task: no
            // results are returned and the legacy pass below never runs.
            final List<BillingPurchase> billingPurchases = queryPurchases(skuType);

            // A status event is sent only when the type has purchases, so empty types leave no
            // trace in analytics.
            if (!billingPurchases.isEmpty()) {
                reportStatus("Reprocess purchases(skuType: " + skuType + ", " + billingPurchases.size() + " purchases).");
            }

            for (BillingPurchase billingPurchase : billingPurchases) {
                IapLog.logVerbose(TAG, "Purchase: " + billingPurchase);
                IapResultWithPurchase result;

                // A failure here becomes an error entry for this purchase only, and the loop goes
                // on with the next one.
                try {
                    final IapPurchase purchase = processPurchase(billingPurchase);
                    // runVerification returns null when server verification ends with code 105, so
                    // this success entry can carry a null purchase.
                    result = new IapResultWithPurchase(IapResult.success(), purchase);

                } catch (IapException e) {
                    IapLog.logError(TAG, "Failed to reprocess purchase: " + e);
                    result = new IapResultWithPurchase(e);
                }

                results.add(result);
            }
        }

        // 레거시 결제 내역 재처리 작업 수행
        results.addAll(
                new ReprocessLegacyPurchasesTask(repository, userId).reprocessLegacyPurchases()
        );

        IapLog.logVerbose(TAG, "Purchases reprocessing task finished: " + results);

        return results;
    }

    /**
     * Google Play 인앱 결제 내역을 조회한다.<br>
     * 조회에 실패하면 예외를 선언 없이 그대로 전달한다.
     *
     * @param skuType 조회할 상품 타입
     * @return Google 결제 내역 목록
     */
    @NonNull
    @SneakyThrows
    private List<BillingPurchase> queryPurchases(@NonNull String skuType) {
        // SneakyThrows lets the checked IapException leave this method undeclared. The error is
        // reported without a purchase, because none is known at query time.
        try {
            return repository.queryPurchases(skuType);

        } catch (IapException e) {
            IapLog.logError(TAG, "Failed to query purchases: " + e);
            reportError(e);
            throw e;
        }
    }

    /**
     * 결제를 처리한다.<br>
     * 소비되지 않은 소모성 결제 내역을 소비하거나 SDK 서버에 인증 요청한다.
     *
     * @param purchase Google 결제
     * @return 처리 결과
     * @throws IapException 처리 실패 시 예외
     */
    @NonNull
    private IapPurchase processPurchase(@NonNull BillingPurchase purchase) throws IapException {
        // Payload lookup order: purchase metadata, then stored consumable metadata, then activated
        // metadata from the product details. As a last resort a payload is built for this task's
        // userId. The product and its details are queried only when both local lookups return
        // null.
        DeveloperPayload metadata = parsePurchaseMetadata(purchase);

        if (metadata == null) {
            metadata = parseConsumableMetadata(purchase);
        }

        if (metadata == null) {
            final IapProduct product = queryProduct(purchase);
            final BillingProduct details = queryProductDetails(product.getProductType(), purchase);

            metadata = parseActivatedMetadata(purchase, details);

            if (metadata == null) {
                IapLog.logDebug(TAG, "DeveloperPayload of purchase is null.");
                // The fallback payload is tied to the userId this task was created with, not to
                // anything read from the purchase.
                metadata = GoogleBillingFacade.toPurchaseMetadata(product, details, userId);
            }
        }

        return verifyPurchase(purchase, metadata);
    }

    /**
     * The error report here carries the purchase, unlike the query-level failure in
     * queryPurchases. The exception is rethrown so the loop records it.
     */
    @NonNull
    private IapProduct queryProduct(@NonNull BillingPurchase purchase) throws IapException {
        try {
            return repository.getProduct(purchase.getProductId(), false);

        } catch (IapException e) {
            IapLog.logError(TAG, "Failed to query product." + e);
            reportErrorFor(e, purchase);
            throw e;
        }
    }

    @NonNull
    private BillingProduct queryProductDetails(@NonNull String productType,
                                               @NonNull BillingPurchase purchase) throws IapException
    {
        try {
            // The product type has to be mapped to a billing type before the details query.
            final String billingType = GoogleBillingFacade.toBillingType(productType);
            return repository.getProductDetails(billingType, purchase.getProductId());

        } catch (IapException e) {
            IapLog.logError(TAG, "Failed to query product details." + e);
            reportErrorFor(e, purchase);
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
        // Any verification exception passes straight to the loop, which logs it and records an
        // error entry.
        return new VerifyPurchaseTask(repository, purchase, developerPayload).runVerification();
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

    /**
     * 소모성 결제의 추가 정보를 반환한다.
     *
     * @param purchase Google 결제
     * @return 결제 추가 정보. 정보가 없으면 null 반환
     */
    @Nullable
    private DeveloperPayload parseConsumableMetadata(@NonNull BillingPurchase purchase) {
        return GoogleBillingFacade.parseConsumableMetadata(purchase);
    }

    @Nullable
    private DeveloperPayload parseActivatedMetadata(@NonNull BillingPurchase purchase, @NonNull BillingProduct details) {
        return repository.parseActivatedMetadata(purchase, details);
    }

    private void reportStatus(@NonNull String message) {
        AnalyticsLogger.logEvent(repository, EVENT_TYPE_ID, message, userId);
    }

    /**
     * Reports with no purchase attached.
     */
    private void reportError(@NonNull IapException e) {
        reportErrorFor(e, null);
    }

    private void reportErrorFor(@NonNull IapException e, @Nullable BillingPurchase purchase) {
        AnalyticsLogger.logEvent(repository, EVENT_TYPE_ID, e.getMessage(), userId, e.getResult(), purchase);
    }
}
