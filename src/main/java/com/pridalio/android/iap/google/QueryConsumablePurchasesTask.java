/*
 * Returns the payments the store records for one user as consumable purchases, after first
 * reprocessing that user's "inapp" purchases through ReprocessPurchasesTask. The steps run in a
 * fixed order: user-id check, reprocessing, then the fetch through store.getPayments. A missing
 * user id and fetch failures are sent as QUERY_CONSUMABLE_PURCHASES failure events and rethrown. A
 * success event with product and payment ids goes out only for a non-empty result.
 */
package com.pridalio.android.iap.google;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.json.JsonArrayWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;

class QueryConsumablePurchasesTask {
    @NonNull private final GoogleBillingFacade store;
    @Nullable private final String userId;

    /**
     * Create new instance to handle "query consumable purchase".
     *
     * @param store The Product store to handle purchases.
     * @param userId User's id.
     */
    QueryConsumablePurchasesTask(@NonNull GoogleBillingFacade store, @Nullable String userId) {
        this.store = store;
        this.userId = userId;
    }

    /**
     * Execute the query consumable purchases task.
     *
     * @return Consumable purchases.
     * @throws IapException An exception occurs while IAP processing.
     */
    @WorkerThread
    @SneakyThrows
    public List<IapPurchase> queryConsumablePurchases() throws IapException {
        IapLog.logVerbose("QueryConsumablePurchasesTask", "Execute the consumable purchases query task.\nuserId: " + userId);

        // A null or empty user id fails with result code 9 before either reprocessing or fetching
        // runs.
        if (TextUtils.isEmpty(userId)) {
            IapException e = new IapException(9);
            reportFailure(e);
            throw e;
        }

        // Reprocessing runs before the fetch; an exception thrown here passes straight to the
        // caller with no failure event from this task, since only fetchConsumablePurchases
        // reports.
        reprocessConsumablePurchases(userId);

        List<IapPurchase> purchases = fetchConsumablePurchases(userId);

        IapLog.logVerbose("QueryConsumablePurchasesTask", "Consumable purchases query was successful: " + purchases);
        // An empty list is still returned to the caller, but no success event is logged for it.
        if (!purchases.isEmpty()) {
            reportSuccess("Consumable purchases query was successful(" + purchases.size() + " purchases).", purchases);
        }
        return purchases;
    }

    @SneakyThrows
    private void reprocessConsumablePurchases(@NonNull final String userId) {
        new ReprocessPurchasesTask(store, "inapp", userId).reprocessPurchases();
    }

    /**
     * SneakyThrows lets the rethrown IapException leave without a throws clause; the public method
     * declares it for callers.
     */
    @NonNull
    @SneakyThrows
    private List<IapPurchase> fetchConsumablePurchases(@NonNull String userId) {
        try {
            return store.getPayments(userId);
        } catch (final IapException e) {
            IapLog.logError("QueryConsumablePurchasesTask", "Failed to query consumable purchases: " + e);
            reportFailure(e);
            throw e;
        }
    }

    /**
     * Unlike the activated-purchases report, each entry carries only productId and paymentId.
     */
    private void reportSuccess(@NonNull String message, @NonNull List<IapPurchase> purchases) {
        List<Map<String, String>> consumablePurchases = new ArrayList<>();
        for (IapPurchase purchase : purchases) {
            Map<String, String> item = new HashMap<>();
            item.put("productId", purchase.getProductId());
            item.put("paymentId", purchase.getPaymentId());
            consumablePurchases.add(item);
        }

        Map<String, Object> info = new HashMap<>();
        // A JSONException is printed and swallowed, so the event is logged without the
        // consumablePurchases key.
        try {
            info.put("consumablePurchases", new JsonArrayWrapper(consumablePurchases).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsLogger.logEvent(store, "QUERY_CONSUMABLE_PURCHASES", message, userId, info);
    }

    private void reportFailure(@NonNull IapException exception) {
        AnalyticsLogger.logEvent(store, "QUERY_CONSUMABLE_PURCHASES", exception.getMessage(), userId, exception.getResult());
    }
}
