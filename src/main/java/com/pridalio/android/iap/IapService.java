package com.pridalio.android.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.List;

/**
 * <p>Defines the in-app purchase service implemented for each store.</p>
 * The actual service is created through {@link IapServiceFactory}.
 */
public interface IapService {

    /**
     * {@link IapService} setup listener.<br>
     * This listener is passed to the {@link #setup(SetupListener)} method.
     */
    interface SetupListener {

        /**
         * Notifies the end of the setup process.
         * The {@link IapResult#isSuccess()} method of the <code>result</code> parameter
         * can be used to check if the setup process was successful.
         *
         * @param result Result of the setup process
         */
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * {@link IapService} listener for purchase updates.
     */
    interface PurchasesUpdatedListener {

        /**
         * Notifies the results of purchases.
         *
         * @param resultList List of results to purchases
         */
        void onPurchasesUpdated(@NonNull List<IapResultWithPurchase> resultList);
    }

    /**
     * {@link IapService} listener for products.<br>
     * This listener is passed to the {@link #queryProducts(Activity, IapService.ProductsAndPurchasesListener)} method.
     */
    interface ProductsAndPurchasesListener {

        /**
         * Notifies the results of the product query.
         *
         * @param result Result
         * @param productDetailsList List of products
         * @param activePurchases List of active purchases
         */
        void onResponse(@NonNull IapResult result, @Nullable List<IapProductDetails> productDetailsList, @Nullable List<IapProduct> activePurchases);
    }

    /**
     * {@link IapService} purchase listener.<br>
     * This listener is passed to the {@link #queryPurchases(Activity, PurchasesResponseListener)}
     * and {@link #queryPurchaseHistory(Activity, PurchasesResponseListener)} methods.
     */
    interface PurchasesResponseListener {

        /**
         * Notifies the results of the purchase query.
         *
         * @param result Result
         * @param purchaseList List of purchases
         */
        void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchaseList);
    }

    /**
     * Sets the user ID of the current user.
     *
     * @param userId User ID of the current user
     */
    void setUserId(@Nullable String userId);

    /**
     * Starts the setup of the in-app purchase service.<br>
     * The result of the setup process is delivered through the <code>listener</code> parameter.
     *
     * @param listener Listener
     */
    @UiThread
    void setup(@NonNull SetupListener listener);

    /**
     * Disposes of the in-app purchase service.
     *
     * @see #setup(SetupListener)
     */
    @UiThread
    void dispose();

    /**
     * Queries the products and the active purchases.<br>
     * The result is delivered through the <code>listener</code> parameter.
     *
     * @param activity Activity
     * @param listener Listener
     */
    void queryProducts(@NonNull Activity activity, @NonNull ProductsAndPurchasesListener listener);

    /**
     * Requests a purchase of a product.
     *
     * @param activity Activity
     * @param params Set of request parameters for purchase
     */
    void requestPurchase(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params);

    /**
     * Queries the purchase history of the user.<br>
     * The result is delivered through the <code>listener</code> parameter.
     *
     * @param activity Activity
     * @param listener Listener
     */
    void queryPurchaseHistory(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    /**
     * Queries the purchases of the user.<br>
     * The result is delivered through the <code>listener</code> parameter.
     *
     * @param activity Activity
     * @param listener Listener
     */
    void queryPurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);
}
