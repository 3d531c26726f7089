/*
 * Adapts the Play billing library's callback API into blocking calls. Each query or consume starts
 * the asynchronous store call and then waits on an Answer latch until the store's listener fills
 * it; the value is returned on OK, and a BillingException is thrown otherwise. Results of purchase
 * flows arrive later through onPurchasesUpdated, since this object is the client's listener, and
 * go to the PurchasesCallback together with failures to launch a flow. The blocking methods are
 * marked for worker threads because they wait for listener callbacks.
 */
package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.google.billing.api.BillingProduct;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.billing.api.ProductQuery;
import com.pridalio.android.iap.google.billing.api.ProductsCallback;
import com.pridalio.android.iap.google.billing.api.PurchaseFlowParams;
import com.pridalio.android.iap.google.billing.api.PurchasesCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

/**
 * Wraps the Google Play billing client. Queries and consumption block the calling worker thread
 * until the store answers; purchases that the store reports after a flow go to the
 * {@link PurchasesCallback}.
 */
public class BillingClientWrapper implements PurchasesUpdatedListener {

    /** Receives the response code of the billing setup. */
    public interface BillingSetupListener {
        /**
         * Gets the setup's BillingResult code unchanged; the debug message is not passed on.
         */
        void onSetupFinished(int responseCode);
    }

    @NonNull
    private final BillingClient billingClient;

    @NonNull
    private final PurchasesCallback purchasesCallback;

    public BillingClientWrapper(@NonNull Context context, @NonNull PurchasesCallback purchasesCallback) {
        this.purchasesCallback = purchasesCallback;
        // Registering this object as the listener sends every purchase update, including those
        // from flows launched here, to onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    public void startConnection(@NonNull final BillingSetupListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                listener.onSetupFinished(billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged, and nothing here reconnects; startConnection has to
                // be called again.
                IapLog.logWarning("BillingClientWrapper", "Billing service disconnected.");
            }
        });
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    /**
     * Queries the store details of the query's SKUs; the query's product type is the billing type.
     */
    @NonNull
    @WorkerThread
    public List<BillingProduct> queryProductDetails(@NonNull ProductQuery query)
            throws BillingException, InterruptedException {
        final Answer<List<BillingProduct>> answer = new Answer<>();
        queryProductDetails(query, new ProductsCallback() {
            @Override
            public void onProductsLoaded(int responseCode, List<BillingProduct> products) {
                // The products callback carries no debug message, so a failure throws a
                // BillingException with a null message part; for example, code 2 gives the
                // exception message "2:null".
                answer.set(responseCode, null, products);
            }
        });
        // Blocks until the listener runs; if the store never answers, the thread waits until it is
        // interrupted.
        return answer.await();
    }

    private void queryProductDetails(@NonNull ProductQuery query, @NonNull final ProductsCallback callback) {
        // The query's product type, such as "inapp" or "subs", becomes the SKU type, and its
        // product IDs become the SKU list.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(query.getProductType())
                .setSkusList(query.getProductIds())
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                List<BillingProduct> details = new ArrayList<>();
                // A null details list is passed on as an empty list, so the callback always
                // receives a list alongside the code.
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        details.add(new BillingProduct(skuDetails));
                    }
                }
                callback.onProductsLoaded(billingResult.getResponseCode(), details);
            }
        });
    }

    /**
     * Queries the purchases that the store holds for the billing type ("inapp" or "subs").
     */
    @NonNull
    @WorkerThread
    public List<BillingPurchase> queryPurchases(@NonNull String billingType)
            throws BillingException, InterruptedException {
        final Answer<List<BillingPurchase>> answer = new Answer<>();
        billingClient.queryPurchasesAsync(billingType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // Purchases that fail to parse are dropped by toBillingPurchases, so the list can
                // be shorter than the one the store returned.
                answer.set(billingResult.getResponseCode(), billingResult.getDebugMessage(), toBillingPurchases(purchases));
            }
        });
        return answer.await();
    }

    @WorkerThread
    public void consumePurchase(@NonNull String purchaseToken) throws BillingException, InterruptedException {
        final Answer<String> answer = new Answer<>();
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                // The value is the token the store echoes back; consumePurchase ignores it and
                // uses await only to check the result code.
                answer.set(billingResult.getResponseCode(), billingResult.getDebugMessage(), token);
            }
        });
        // Throws BillingException when consumption is not OK; otherwise returns with nothing.
        answer.await();
    }

    /**
     * Launches the purchase flow. A flow that cannot be launched is reported to the
     * {@link PurchasesCallback} with its response code.
     */
    public void launchBillingFlow(@NonNull Activity activity, @NonNull PurchaseFlowParams params) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(params.getProductId())
                .setType(params.getProductType())
                .setDeveloperPayload(params.getDeveloperPayload())
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
        // Only a failure to launch is reported here; the outcome of a launched flow arrives later
        // through onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // The purchase list is null in this report.
            purchasesCallback.onPurchasesLoaded(result.getResponseCode(), null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // A null purchases list stays null rather than becoming empty. An empty list therefore
        // means the store sent a list that was empty or held only unreadable entries.
        purchasesCallback.onPurchasesLoaded(billingResult.getResponseCode(),
                purchases != null ? toBillingPurchases(purchases) : null);
    }

    @NonNull
    private static List<BillingPurchase> toBillingPurchases(@Nullable List<Purchase> purchases) {
        List<BillingPurchase> billingPurchases = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                try {
                    // BillingPurchase parses the original JSON; a purchase whose JSON fails to
                    // parse is logged and skipped, so one bad entry does not drop the rest.
                    billingPurchases.add(new BillingPurchase(purchase.getOriginalJson(), purchase.getSignature()));
                } catch (JSONException e) {
                    IapLog.logError("BillingClientWrapper", "Unreadable purchase: " + e);
                }
            }
        }
        return billingPurchases;
    }

    /** The answer of an asynchronous store call, awaited by the calling worker thread. */
    private static class Answer<T> {
        /**
         * A count of one: the single set call releases the waiting thread.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        private int responseCode;
        private String debugMessage;
        private T value;

        /**
         * The fields are written before countDown, and the latch's release ordering makes them
         * visible to the thread that returns from await.
         */
        void set(int responseCode, String debugMessage, T value) {
            this.responseCode = responseCode;
            this.debugMessage = debugMessage;
            this.value = value;
            latch.countDown();
        }

        T await() throws BillingException, InterruptedException {
            latch.await();
            // Any code other than OK becomes a BillingException carrying the code and debug
            // message, and any value that came with it is discarded.
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                throw new BillingException(new BillingErrorInfo(responseCode, debugMessage));
            }
            return value;
        }
    }
}
