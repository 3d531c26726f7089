/*
 * Fetches the payment history the store holds for one user and returns it as that user's activated
 * purchases. queryActivatedPurchases first rejects a missing user id, then hands off to
 * fetchActivatedPurchases. Each failure is logged as a QUERY_ACTIVATED_PURCHASES analytics event
 * with its result code and rethrown. A success event listing product, payment and original payment
 * ids is sent only when at least one purchase comes back.
 */
package com.pridalio.android.iap.google;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

class QueryActivatedPurchasesTask {
    @NonNull private final GoogleBillingFacade store;
    @Nullable private final String userId;

    /**
     * Create new instance to handle "query activated purchase".
     *
     * @param store The Product store to handle purchases.
     * @param userId User's id.
     */
    QueryActivatedPurchasesTask(@NonNull GoogleBillingFacade store, @Nullable String userId) {
        this.store = store;
        this.userId = userId;
    }

    /**
     * Execute the query activated purchases task.
     *
     * @return Activated purchases.
     * @throws IapException An exception occurs while IAP processing.
     */
    @SneakyThrows
    public List<IapPurchase> queryActivatedPurchases() throws IapException {
        IapLog.logVerbose("QueryActivatedPurchasesTask", "Execute the activated purchase query task.\nuserId: " + userId);

        // A null or empty user id fails with result code 9 before the store is contacted, so no
        // history lookup runs without a user.
        if (TextUtils.isEmpty(userId)) {
            IapException e = new IapException(9);
            reportFailure(e);
            throw e;
        }

        List<IapPurchase> purchases = fetchActivatedPurchases(userId);

        IapLog.logVerbose("QueryActivatedPurchasesTask", "Activated purchases query was successful: " + purchases);
        // An empty result is still returned normally, but it produces no analytics event; only the
        // verbose log above records it.
        if (!purchases.isEmpty()) {
            reportSuccess("Activated purchases query was successful(" + purchases.size() + " purchases).", purchases);
        }
        return purchases;
    }

    /**
     * Any IapException from the store is logged, reported with its result code and rethrown
     * unchanged; SneakyThrows lets it leave without a throws clause here.
     */
    @NonNull
    @SneakyThrows
    private List<IapPurchase> fetchActivatedPurchases(@NonNull String userId) {
        try {
            return store.getPaymentHistory(userId);
        } catch (final IapException e) {
            IapLog.logError("QueryActivatedPurchasesTask", "Failed to query activated purchases: " + e);
            reportFailure(e);
            throw e;
        }
    }

    /**
     * Each purchase becomes a three-key map, and the whole list is serialized into one JSON string
     * stored under activatedPurchases.
     */
    private void reportSuccess(@NonNull String message, @NonNull List<IapPurchase> purchases) {
        List<Map<String, String>> activatedPurchases = new ArrayList<>();
        for (IapPurchase purchase : purchases) {
            Map<String, String> item = new HashMap<>();
            item.put("productId", purchase.getProductId());
            item.put("paymentId", purchase.getPaymentId());

            String originalPaymentId = purchase.getOriginalPaymentId();
            item.put("originalPaymentId", originalPaymentId);
            activatedPurchases.add(item);
        }

        Map<String, Object> info = new HashMap<>();
        // If JSON serialization fails, the stack trace is printed and the event is still sent,
        // only without the activatedPurchases entry.
        try {
            info.put("activatedPurchases", new JsonArrayWrapper(activatedPurchases).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsLogger.logEvent(store, "QUERY_ACTIVATED_PURCHASES", message, userId, info);
    }

    private void reportFailure(@NonNull IapException exception) {
        AnalyticsLogger.logEvent(store, "QUERY_ACTIVATED_PURCHASES", exception.getMessage(), userId, exception.getResult());
    }
}
