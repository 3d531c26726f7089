package com.pridalio.android.iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pridalio.android.BroadcastManager;
import com.pridalio.android.UserIdProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Entry point of the TOAST in-app purchase service.</p>
 * <p>The service must be configured through {@link #initialize(ToastIapConfiguration)}
 * before any other method is used.</p>
 *
 * @see IapService.PurchasesUpdatedListener
 * @see IapService.ProductsAndPurchasesListener
 * @see IapService.PurchasesResponseListener
 */
public class ToastIap {

    private static boolean initialized;
    @Nullable
    private static Context appContext;
    @Nullable
    private static IapService service;

    /**
     * The list is static and never cleared, so listeners stay registered across initialize calls.
     * It is guarded by its own monitor, not by the class lock.
     */
    @NonNull
    private static final List<IapService.PurchasesUpdatedListener> purchaseListeners =
            new ArrayList<>();

    /** Forwards purchase updates of the service to every registered listener. */
    @NonNull
    private static final IapService.PurchasesUpdatedListener purchasesListener =
            new IapService.PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull final List<IapResultWithPurchase> resultList) {
            // Listeners run while the list's lock is held. A listener that adds another listener
            // from inside this callback changes the list during iteration, and ArrayList throws
            // ConcurrentModificationException.
            synchronized (ToastIap.purchaseListeners) {
                for (final IapService.PurchasesUpdatedListener listener : purchaseListeners) {
                    listener.onPurchasesUpdated(resultList);
                }
            }
        }
    };

    /** Passes the new user ID to the service when the user ID changes. */
    @NonNull
    private static final BroadcastReceiver userIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            IapLog.logDebug("ToastIap", "User id changed.");

            // This is the same monitor as the synchronized static methods, so the service cannot
            // be replaced or disposed between the null check and the call.
            synchronized (ToastIap.class) {
                if (service != null) {
                    service.setUserId(UserIdProvider.getUserId());
                }
            }
        }
    };

    /**
     * Configures the service for in-app purchase.<br>
     * If a service is already configured, it is disposed before the new one is created.
     *
     * @param configuration {@link ToastIap} configuration
     */
    @UiThread
    public synchronized static void initialize(@NonNull ToastIapConfiguration configuration) {
        IapLog.logDebug("ToastIap", "Initialize the TOAST In-app purchase service.");
        IapLog.logVerbose("ToastIap", configuration.toString());

        // Disposing first unregisters the receiver and releases the old service, so
        // re-initializing leaves one receiver registration and one live service.
        if (service != null) {
            IapLog.logWarning("ToastIap", "Service is already valid.");
            dispose();
        }

        // This is set before the receiver is registered, so dispose can later unregister it with
        // the same context.
        appContext = configuration.getContext();
        // Each new service gets the same purchasesListener instance, so listeners added earlier
        // keep receiving updates after re-initialization. If creation throws, service stays null
        // and the receiver is not registered.
        service = IapServiceFactory.createService(
                IapConfiguration.newBuilder(configuration.getContext())
                        .setAppKey(configuration.getAppKey())
                        .setStoreCode(configuration.getStoreCode())
                        .setServiceZone(configuration.getServiceZone())
                        .setPurchasesUpdatedListener(purchasesListener)
                        .build());

        // This seeds the user ID. Later changes arrive through userIdReceiver and through
        // getService.
        service.setUserId(UserIdProvider.getUserId());

        IntentFilter filter = new IntentFilter(UserIdProvider.ACTION_USER_ID_CHANGED);
        BroadcastManager.getInstance(appContext).registerReceiver(userIdReceiver, filter);

        // The setup result is only logged; initialize reports no failure to its caller.
        service.setup(new IapService.SetupListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.logVerbose("ToastIap", "In-app purchase service setup process successful.");
                } else {
                    IapLog.logError("ToastIap", "Failed to setup in-app purchase service: "
                            + result.toPrettyJsonString());
                }
            }
        });

        initialized = true;
    }

    /**
     * Unregisters the user ID receiver and disposes of the current service.
     */
    @UiThread
    private synchronized static void dispose() {
        IapLog.logDebug("ToastIap", "Dispose the In-app purchase service.");

        // appContext is null only before the first initialize, when no receiver has been
        // registered.
        if (appContext != null) {
            BroadcastManager.getInstance(appContext).unregisterReceiver(userIdReceiver);
        }

        if (service != null) {
            service.dispose();
            service = null;
        }
    }

    /**
     * Adds a {@link IapService.PurchasesUpdatedListener} that is notified of the purchase updates of the service.<br>
     * This method can be called multiple times to add more than one listener.
     *
     * @param listener Listener
     */
    public static void addPurchasesListener(@NonNull IapService.PurchasesUpdatedListener listener) {
        synchronized (purchaseListeners) {
            purchaseListeners.add(listener);
        }
    }

    /**
     * Queries the products and the active purchases.
     *
     * @param activity Activity
     * @param listener Listener
     * @throws IllegalStateException if the service has not been initialized
     */
    public synchronized static void queryProducts(@NonNull Activity activity, @NonNull IapService.ProductsAndPurchasesListener listener) {
        getService().queryProducts(activity, listener);
    }

    /**
     * Requests a purchase of a product.<br>
     * The result is delivered to the listeners added through {@link #addPurchasesListener(IapService.PurchasesUpdatedListener)}.
     *
     * @param activity Activity
     * @param params Set of request parameters for purchase
     * @throws IllegalStateException if the service has not been initialized
     */
    public synchronized static void requestPurchase(@NonNull Activity activity, @NonNull final IapPurchaseFlowParams params) {
        getService().requestPurchase(activity, params);
    }

    /**
     * Queries the purchases of the user.
     *
     * @param activity Activity
     * @param listener Listener
     * @throws IllegalStateException if the service has not been initialized
     */
    public synchronized static void queryPurchases(@NonNull Activity activity, @NonNull IapService.PurchasesResponseListener listener) {
        getService().queryPurchases(activity, listener);
    }

    /**
     * Queries the purchase history of the user.
     *
     * @param activity Activity
     * @param listener Listener
     * @throws IllegalStateException if the service has not been initialized
     */
    public synchronized static void queryPurchaseHistory(@NonNull Activity activity, @NonNull IapService.PurchasesResponseListener listener) {
        getService().queryPurchaseHistory(activity, listener);
    }

    /**
     * Returns the current service after passing it the current user ID.
     *
     * @throws IllegalStateException if the service has not been initialized
     */
    static synchronized IapService getService() {
        if (service == null) {
            throw new IllegalStateException("The service is not valid." +
                    " You must activate the service by calling ToastIap.startSetup().");
        } else {
            // Every call passes the user ID again, so the service has the current one even if a
            // change broadcast was missed. The check and the update both run under the class lock.
            service.setUserId(UserIdProvider.getUserId());
            return service;
        }
    }
}
