/*
 * Replays purchases kept in the legacy purchase database through purchase verification for the
 * given user. Each stored record is resolved to metadata, verified with VerifyPurchaseTask, and
 * deleted from the database only when that succeeds, so failed records stay in place. Per-record
 * errors are caught and returned as failed results, so one bad record does not stop the rest. The
 * caller gets one result per record, in the order getRecords returns them.
 */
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
import com.pridalio.android.iap.google.legacy.LegacyPurchaseDatabase;

import java.util.ArrayList;
import java.util.List;

class ReprocessLegacyPurchasesTask {

    @NonNull private final GoogleBillingFacade store;
    @NonNull private final String userId;

    /**
     * Create new instance to handle reprocess legacy purchases.
     *
     * @param store The Product store to handle purchases.
     * @param userId User's id that is requesting to reprocess legacy purchases.
     */
    ReprocessLegacyPurchasesTask(@NonNull GoogleBillingFacade store, @NonNull String userId) {
        this.store = store;
        this.userId = userId;
    }

    /**
     * Reprocess the legacy purchases.
     *
     * @return List of result of processing for legacy purchases.
     */
    @NonNull
    @WorkerThread
    public List<IapResultWithPurchase> reprocessLegacyPurchases() {
        IapLog.logVerbose("ReprocessLegacyPurchasesTask", "Execute the legacy purchases reprocessing task.\nuserId: " + userId);
        // A new database helper is opened on the store's context for each run; a null record list
        // is treated like an empty one and yields an empty result list.
        LegacyPurchaseDatabase receiptStore = new LegacyPurchaseDatabase(store.getContext());
        List<LegacyPurchaseDatabase.Record> receipts = receiptStore.getRecords();
        IapLog.logVerbose("ReprocessLegacyPurchasesTask", (receipts != null ? receipts.size() : 0) + " legacy purchases exist.");

        List<IapResultWithPurchase> results = new ArrayList<>();
        if (receipts != null) {
            // The analytics step event is skipped when there are no records, while the verbose log
            // above still reports zero.
            if (!receipts.isEmpty()) {
                logStep("Reprocess legacy purchases(" + receipts.size() + " purchases).");
            }

            for (LegacyPurchaseDatabase.Record receiptObj : receipts) {
                BillingPurchase purchasedProduct = receiptObj.getPurchase();
                IapLog.logVerbose("ReprocessLegacyPurchasesTask", "Legacy purchase: " + purchasedProduct);
                IapResultWithPurchase result;

                // Only IapException is caught and turned into a failed result; any other exception
                // ends the whole run.
                try {
                    IapPurchase purchase = resolveLegacyPurchase(purchasedProduct);
                    result = new IapResultWithPurchase(IapResult.success(), purchase);
                } catch (IapException e) {
                    IapLog.logError("ReprocessLegacyPurchasesTask", "Failed to reprocess legacy purchase: " + e);
                    result = new IapResultWithPurchase(e);
                }

                // If reprocessing succeeded, delete the legacy purchase.
                if (result.isSuccess()) {
                    // Deletion happens only after a successful verification, so a record that
                    // failed stays in the database and is read again by the next run.
                    String legacyPurchaseId = receiptObj.getId();
                    IapLog.logVerbose("ReprocessLegacyPurchasesTask", "Delete the legacy purchase(" + legacyPurchaseId + ") in the database.");
                    logStep("Delete the legacy purchase(" + legacyPurchaseId + ") in the database.");
                    receiptStore.delete(legacyPurchaseId);
                }

                results.add(result);
            }
        }

        IapLog.logVerbose("ReprocessLegacyPurchasesTask", "Legacy purchases reprocessing task finished: " + results);
        return results;
    }

    @NonNull
    private IapPurchase resolveLegacyPurchase(@NonNull BillingPurchase legacyPurchase) throws IapException {
        // Metadata is resolved in three steps. First comes consumable metadata parsed from the
        // purchase alone. If that is absent, activated metadata is parsed using the product's
        // billing details. If that is still absent, metadata is built from the product, the
        // details and this task's user id. Product and details lookups happen only in the second
        // and third steps.
        DeveloperPayload metadata = parseConsumableMetadata(legacyPurchase);
        if (metadata == null) {
            IapProduct product = queryProduct(legacyPurchase);

            String productType = product.getProductType();
            BillingProduct productDetails = queryProductDetails(productType, legacyPurchase);

            metadata = parseActivatedMetadata(legacyPurchase, productDetails);

            // If developerPayload of legacy purchase is null.
            if (metadata == null) {
                IapLog.logDebug("ReprocessLegacyPurchasesTask", "DeveloperPayload of legacy purchase is null.");
                // Here the legacy purchase is attributed to the user running this task, since
                // neither parse produced metadata.
                metadata = GoogleBillingFacade.toPurchaseMetadata(product, productDetails, userId);
            }
        }

        return processLegacyPurchase(legacyPurchase, metadata);
    }

    @NonNull
    private IapProduct queryProduct(@NonNull BillingPurchase legacyPurchase) throws IapException {
        // Lookup or details failures are logged and reported with the purchase attached, then
        // rethrown so the loop records them as a failed result.
        try {
            return store.getProduct(legacyPurchase.getProductId(), false);
        } catch (final IapException e) {
            IapLog.logError("ReprocessLegacyPurchasesTask", "Failed to query product." + e);
            reportFailure(e, legacyPurchase);
            throw e;
        }
    }

    @NonNull
    private BillingProduct queryProductDetails(@NonNull String productType, @NonNull BillingPurchase legacyPurchase) throws IapException {
        try {
            return store.getProductDetails(GoogleBillingFacade.toBillingType(productType), legacyPurchase.getProductId());
        } catch (final IapException e) {
            IapLog.logError("ReprocessLegacyPurchasesTask", "Failed to query product details." + e);
            reportFailure(e, legacyPurchase);
            throw e;
        }
    }

    @NonNull
    private IapPurchase processLegacyPurchase(@NonNull BillingPurchase legacyPurchase, @NonNull DeveloperPayload metadata) throws IapException {
        // Verification errors are not reported by this task; they reach the loop as IapException
        // and become a failed result.
        return new VerifyPurchaseTask(store, legacyPurchase, metadata).runVerification();
    }

    @Nullable
    private DeveloperPayload parseConsumableMetadata(@NonNull BillingPurchase legacyPurchase) {
        return GoogleBillingFacade.parseConsumableMetadata(legacyPurchase);
    }

    @Nullable
    private DeveloperPayload parseActivatedMetadata(@NonNull BillingPurchase legacyPurchase, @NonNull BillingProduct productDetails) {
        return store.parseActivatedMetadata(legacyPurchase, productDetails);
    }

    private void logStep(@NonNull String message) {
        AnalyticsLogger.logEvent(store, "REPROCESS_LEGACY_PURCHASES", message, userId);
    }

    /**
     * Failure events attach the BillingPurchase that was being resolved, alongside the exception's
     * message and result code.
     */
    private void reportFailure(@NonNull IapException exception, @Nullable BillingPurchase purchase) {
        AnalyticsLogger.logEvent(store, "REPROCESS_LEGACY_PURCHASES", exception.getMessage(), userId, exception.getResult(), purchase);
    }
}
