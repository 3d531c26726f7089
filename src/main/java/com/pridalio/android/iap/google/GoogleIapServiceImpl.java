package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pridalio.android.ServiceConfig;
import com.pridalio.android.audit.SdkUsageAudit;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResultWithPurchase;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.billing.api.PurchasesCallback;
import com.pridalio.android.util.Preconditions;
import com.pridalio.android.util.UiThreads;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implementation of a {@link GoogleIapService}.
 */
class GoogleIapServiceImpl extends GoogleIapService implements PurchasesCallback {

    /**
     * The context.
     */
    @NonNull
    private final Context context;

    /**
     * The billing facade to start a communication with Google Play Billing.
     */
    @NonNull
    private final GoogleBillingFacade billing;

    /**
     * An {@code ExecutorService} object that executes task threads.
     * Use {@link #getExecutor()} to get the {@code ExecutorService} object.
     */
    @Nullable
    private ExecutorService executor;

    /**
     * User Id used in product query or purchase.
     */
    @Nullable
    private String userId;

    /**
     * {@code true} if setup of the service is done; otherwise, {@code false}.
     */
    private boolean setupDone;

    /**
     * The {@code PurchasesUpdatedListener} that is set from client.
     * A purchaseListener is held when it is set from {@link #GoogleIapServiceImpl}
     * and is released from {@link #dispose()}.
     */
    @Nullable
    private IapService.PurchasesUpdatedListener purchaseListener;


    /**
     * Create a new Google in-app billing service.
     *
     * @param context          a context
     * @param appKey           the app key
     * @param purchaseListener a purchases updated listener
     * @param config           the service config
     */
    GoogleIapServiceImpl(@NonNull Context context,
                         @NonNull String appKey,
                         @NonNull IapService.PurchasesUpdatedListener purchaseListener,
                         @NonNull ServiceConfig config) {

        // The context is kept as given and used only for the SDK usage audit. The facade receives
        // this service as its PurchasesCallback, so purchase updates come back through
        // onPurchasesLoaded.
        this.context = context;
        this.billing = new GoogleBillingFacade(context, appKey, config, this);
        this.purchaseListener = purchaseListener;
    }


    // ========================================
    //  Implementation
    // ----------------------------------------

    @UiThread
    @Override
    public void setup(@NonNull final IapService.SetupListener listener) {

        // Log to start the setup
        IapLog.logVerbose("GoogleIapService", "Start setup the google billing service.\n" +
                "- appKey: " + billing.getAppKey() + "\n" +
                "- serviceZone: " + billing.getServiceZone());

        // Start setup the Google Play Billing Library
        Preconditions.checkUiThread("GoogleIapService#startSetup() method should be called from the UI thread");
        billing.startSetup(new IapService.SetupListener() {

            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                // Read when the connection finishes, so an id set while it was pending is restored.
                final String userId = GoogleIapServiceImpl.this.userId;
                // Verify the setup result
                if (result.isSuccess()) {
                    IapLog.logDebug("GoogleIapService", "Billing setup was successful.");
                } else {
                    IapLog.logError("GoogleIapService", "Failed to billing setup: " + result);
                    IapException e = new IapException(result);
                    AnalyticsLogger.logEvent(billing, "SETUP", e.getMessage(), userId, e.getResult());
                }

                // Set even when setup failed, so a later setUserId still starts a restore.
                setupDone = true;

                // Process purchases only for signed user
                if (!TextUtils.isEmpty(userId)) {
                    restorePurchases(userId);
                }

                // Notify the result to client
                listener.onSetupFinished(result);
            }

        });

        // Logs SDK usage audit.
        SdkUsageAudit.logSdkUsage(context, "iap-google");
    }

    /**
     * Order matters: setupDone and purchaseListener are cleared first, so results still queued on
     * the UI thread find no listener and are dropped. shutdownNow interrupts a running task and
     * discards queued ones. Nulling the executor lets getExecutor create a new one if the service
     * is used again.
     */
    @UiThread
    @Override
    public void dispose() {
        IapLog.logDebug("GoogleIapService", "Dispose the google billing service.");

        Preconditions.checkUiThread("GoogleIapService#dispose() method should be called from the UI thread");

        // Release the listener
        setupDone = false;
        purchaseListener = null;

        // Shutdown the executor that processes background tasks
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        // Dispose the billing facade
        billing.dispose();

        // Release the user id
        userId = null;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        IapLog.logVerbose("GoogleIapService", "Set the user id: " + userId);

        // Verify the user id
        String oldUserId = this.userId;
        // TextUtils.equals treats two nulls as equal. Repeating the same id, or clearing an id
        // that is already null, does nothing and starts no restore.
        if (TextUtils.equals(oldUserId, userId)) {
            return;
        }

        // Set the user id
        this.userId = userId;

        // Restore purchase history for this user
        if (setupDone && !TextUtils.isEmpty(userId)) {
            // Before setup finishes no restore is started here; the setup callback handles that
            // case. Setting null or "" only clears the id.
            restorePurchases(userId);
        }
    }


    // ========================================
    // Restore purchases
    // ----------------------------------------

    /**
     * Restore purchase history for a specific {@code userId}.
     *
     * @param userId user id
     */
    private void restorePurchases(@NonNull final String userId) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    // Both in-app and subscription purchases are reprocessed. Any IapException is
                    // discarded, so a failed restore is silent to the client.
                    final String[] skuTypes = {"inapp", "subs"};
                    new ReprocessPurchasesTask(billing, skuTypes, userId).reprocessPurchases();
                } catch (IapException ignored) {
                }
            }

        };
        // The executor has one thread, so tasks run one at a time in submission order. A restore
        // queued here finishes before any query submitted after it starts.
        getExecutor().execute(r);
    }


    // ========================================
    // Query products
    // ----------------------------------------

    @Override
    public void queryProducts(@NonNull final Activity activity,
                              @NonNull final IapService.ProductsAndPurchasesListener listener) {
        IapLog.logDebug("GoogleIapService", "Query the product details.");

        // Request to query product details
        final String userId = this.userId;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // This success result is replaced by the exception's result when the task throws.
                IapResult result = IapResult.successWithMessage("Product details query was successful.");
                List<IapProductDetails> productDetailsList = null;
                List<IapProduct> invalidProductList = null;
                try {
                    QueryProductsDetailsTask queryTask = new QueryProductsDetailsTask(billing, userId);
                    QueryProductsDetailsTask.ProductsDetailsResult productsDetailsResult = queryTask.queryProductsDetails();
                    productDetailsList = productsDetailsResult.getProductDetailsList();
                    invalidProductList = productsDetailsResult.getInvalidProductList();
                } catch (IapException e) {
                    result = e.getResult();
                }

                // Notify the result on the UI thread
                final IapResult finalResult = result;
                final List<IapProductDetails> finalProductDetailsList = productDetailsList;
                final List<IapProduct> finalInvalidProductList = invalidProductList;
                // Runs on the UI thread. On failure both lists are null and only the result
                // carries the error.
                UiThreads.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(finalResult, finalProductDetailsList, finalInvalidProductList);
                    }
                });
            }
        };
        getExecutor().execute(r);
    }


    // ========================================
    // Launch purchase flow
    // ----------------------------------------

    @Override
    public void requestPurchase(@NonNull final Activity activity,
                                @NonNull final IapPurchaseFlowParams params) {
        IapLog.logVerbose("GoogleIapService", "Launch the purchase flow: " + params);

        // Request to purchase
        final String userId = this.userId;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a failure to launch is reported from here, wrapped as a single-item
                    // list.
                    new LaunchPurchaseFlowTask(activity, billing, userId, params).execute();
                } catch (IapException e) {
                    final IapResultWithPurchase result = new IapResultWithPurchase(e);
                    UiThreads.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read on the UI thread at delivery time; after
                            // dispose it is null and the failure is dropped.
                            if (purchaseListener != null) {
                                purchaseListener.onPurchasesUpdated(Collections.singletonList(result));
                            }
                        }
                    });
                }
            }
        };
        getExecutor().execute(r);

    }


    // ========================================
    // Query purchases
    // ----------------------------------------

    @Override
    public void queryPurchases(@NonNull final Activity activity,
                               @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.logDebug("GoogleIapService", "Query the consumable purchases.");

        // Request to query consumable purchases
        final String userId = this.userId;
        Runnable r = new Runnable() {

            @Override
            public void run() {
                IapResult result = IapResult.successWithMessage("Consumable purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    QueryConsumablePurchasesTask queryTask = new QueryConsumablePurchasesTask(billing, userId);
                    purchases = queryTask.queryConsumablePurchases();
                } catch (IapException e) {
                    result = e.getResult();
                }

                // Notify the result on the UI thread
                final IapResult finalResult = result;
                final List<IapPurchase> finalPurchases = purchases;
                UiThreads.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(finalResult, finalPurchases);
                    }
                });
            }

        };
        getExecutor().execute(r);
    }

    @Override
    public void queryPurchaseHistory(@NonNull final Activity activity,
                                     @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.logDebug("GoogleIapService", "Query the activated purchases.");

        // Request to query activated purchases
        final String userId = this.userId;
        Runnable r = new Runnable() {

            @Override
            public void run() {
                IapResult result = IapResult.successWithMessage("Activated purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    QueryActivatedPurchasesTask queryTask = new QueryActivatedPurchasesTask(billing, userId);
                    purchases = queryTask.queryActivatedPurchases();
                } catch (IapException e) {
                    result = e.getResult();
                }

                // Notify the result on the UI thread
                final IapResult finalResult = result;
                final List<IapPurchase> finalPurchases = purchases;
                UiThreads.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(finalResult, finalPurchases);
                    }
                });
            }

        };
        getExecutor().execute(r);
    }


    // ========================================
    // Listener Implementation
    // ----------------------------------------

    @Override
    public void onPurchasesLoaded(final int responseCode,
                                  @Nullable final List<BillingPurchase> purchases) {
        IapLog.logVerbose("GoogleIapService", "Purchases updated.\n" +
                "- responseCode: " + responseCode + "\n" +
                "- purchases: " + purchases);

        // Update the purchases
        final String userId = this.userId;
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // The user id is the one current when the store reports the update, which may
                // differ from the one set when the purchase was launched.
                UpdatePurchasesTask updateTask = new UpdatePurchasesTask(billing, userId, responseCode, purchases);
                final List<IapResultWithPurchase> updateResults = updateTask.updatePurchases();
                UiThreads.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Notify listener when the listener exists
                        if (purchaseListener != null) {
                            purchaseListener.onPurchasesUpdated(updateResults);
                        }
                    }

                });
            }

        };
        getExecutor().execute(r);
    }

    /**
     * Returns the executor that runs background tasks, creating it on first use.
     */
    @NonNull
    private ExecutorService getExecutor() {
        // Created on first use, and again after dispose, since dispose shuts the old one down and
        // clears this field. A single thread keeps all background tasks serialized.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

}
