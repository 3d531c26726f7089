package com.pridalio.android.iap.google;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.google.billing.api.BillingProduct;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import java.util.List;

import lombok.SneakyThrows;

/**
 * Checks the user and product, and for subscriptions also checks existing ownership, before
 * opening the Play billing flow. Every failure is sent to analytics under LAUNCH_PURCHASE and then
 * thrown.
 */
class LaunchPurchaseFlowTask {
    @NonNull private final Activity activity;
    @NonNull private final GoogleBillingFacade productStore;
    @Nullable private final String userId;
    @NonNull private final IapPurchaseFlowParams purchaseParams;

    /**
     * Create new instance to handle "launch purchase flow".
     *
     * @param activity The activity.
     * @param productStore The Product store to handle purchases.
     * @param userId User's id.
     * @param params Params of the purchase flow.
     */
    LaunchPurchaseFlowTask(@NonNull Activity activity, @NonNull GoogleBillingFacade productStore, @Nullable String userId, @NonNull IapPurchaseFlowParams params) {
        this.activity = activity;
        this.productStore = productStore;
        this.userId = userId;
        this.purchaseParams = params;
    }

    /**
     * Execute the launch purchase flow task.
     *
     * @return null
     * @throws IapException An exception occurs while IAP processing.
     */
    @WorkerThread
    @SneakyThrows
    public Void execute() throws IapException {
        // SneakyThrows lets IapException leave the helpers without a throws clause; execute
        // declares it for its callers.
        IapLog.logVerbose("LaunchPurchaseFlowTask", "Execute the purchase flow launching task.\nuserId: " + userId + "\nparams: " + purchaseParams.toJsonString());
        // Logged before any validation, so failed launch attempts also leave a step event.
        reportStep("Launch purchase flow(" + purchaseParams.getProductId() + ").");

        // A null or empty user is rejected with code 9 before any store query. The ownership check
        // below depends on this, because it calls userId.equals.
        if (TextUtils.isEmpty(userId)) {
            IapException e = new IapException(9, "User ID is not registered.");
            reportFailure(e);
            throw e;
        }

        // Get Product corresponding to product Id.
        IapProduct product = getProduct(purchaseParams.getProductId());

        // Query Product Details from PlayStore.
        BillingProduct productDetails = getProductDetails(product);

        // Only AUTO_RENEWABLE products are compared with existing "subs" purchases. Other product
        // types go straight to the billing flow.
        if ("AUTO_RENEWABLE".equals(product.getProductType())) {
            List<BillingPurchase> purchasedProducts = queryPurchasesByType("subs");
            for (BillingPurchase purchasedProduct : purchasedProducts) {
                // Check whether the product is already purchased.
                if (product.getProductId().equals(purchasedProduct.getProductId())) {
                    DeveloperPayload metadata = GoogleBillingFacade.parsePurchaseMetadata(purchasedProduct);
                    // Without parsable metadata, the owner cannot be compared, so the subscription
                    // is treated as already owned (code 7).
                    if (metadata == null) {
                        // The product is already owned.
                        IapException e = new IapException(7,
                            "Failure to purchase since product is already owned.");
                        reportProductFailure(e, product);
                        throw e;
                    }

                    String purchasedUserId = metadata.getUserId();
                    // A missing payload user id (null) also fails this check. Only a purchase
                    // whose recorded user matches the current user falls through and lets the flow
                    // be launched again.
                    if (!userId.equals(purchasedUserId)) {
                        // The product is already owned by another user.
                        IapException e = new IapException(7,
                            String.format("Failure to purchase since product is already another user(\"%s\") owned.", purchasedUserId));
                        reportProductFailure(e, product);
                        throw e;
                    }
                }
            }
        }

        // Launch the billing flow.
        launchBillingFlow(activity, product, productDetails, userId);

        IapLog.logDebug("LaunchPurchaseFlowTask", "Purchase flow launching was successful.");
        return null;
    }

    // Get Product corresponding to product Id.
    @NonNull
    @SneakyThrows
    private IapProduct getProduct(@NonNull String productId) {
        // A product that is deactivated or has an unsupported type is rejected with code 4. Both
        // failures are reported with the product attached.
        IapProduct product = productStore.getProduct(productId, false);

        if (!product.isActivated()) {
            IapException e = new IapException(4, String.format("Product(\"%s\") is deactivated.", productId));
            reportProductFailure(e, product);
            throw e;
        }

        // The type is checked here because getProductDetails converts it with toBillingType
        // afterwards.
        if (!GoogleBillingFacade.isProductType(product.getProductType())) {
            IapException e = new IapException(4, String.format("Product type(\"%s\") is not supported.", product.getProductType()));
            reportProductFailure(e, product);
            throw e;
        }

        return product;
    }

    // Query all purchases of the given type from PlayStore.
    @NonNull
    @SneakyThrows
    private List<BillingPurchase> queryPurchasesByType(@NonNull String billingType) {
        try {
            return productStore.queryPurchases(billingType);
        } catch (final IapException e) {
            reportFailure(e);
            throw e;
        }
    }

    // Get product details from PlayStore.
    @NonNull
    @SneakyThrows
    private BillingProduct getProductDetails(@NonNull IapProduct product) {
        try {
            return productStore.getProductDetails(GoogleBillingFacade.toBillingType(product.getProductType()), product.getProductId());
        } catch (final IapException e) {
            reportProductFailure(e, product);
            throw e;
        }
    }

    // Launch the billing flow.
    @SneakyThrows
    private void launchBillingFlow(@NonNull Activity activity, @NonNull IapProduct product, @NonNull BillingProduct productDetails, @NonNull String userId) {
        try {
            productStore.launchPurchaseFlow(activity, product, productDetails, userId);
        } catch (final IapException e) {
            reportProductFailure(e, product);
            throw e;
        }
    }

    private void reportStep(@NonNull String message) {
        AnalyticsLogger.logEvent(productStore, "LAUNCH_PURCHASE", message, userId);
    }

    /**
     * A failure with no product attached, such as a missing user id or a failed purchase query.
     */
    private void reportFailure(@NonNull IapException exception) {
        reportProductFailure(exception, null);
    }

    private void reportProductFailure(@NonNull IapException exception, @Nullable IapProduct product) {
        AnalyticsLogger.logEvent(productStore, "LAUNCH_PURCHASE", exception.getMessage(), userId, exception.getResult(), product);
    }
}
