/*
 * Stand-in for the Google Play billing library (com.android.billingclient), which no reachable
 * registry serves: only the members that com.pridalio.android.iap.google.billing calls. The store
 * prices come from the catalog of the billing-server stand-in; the purchases it holds stay in
 * memory for the running application. It answers on the calling thread, and it answers unpaid: a
 * purchase flow ends as USER_CANCELED unless a test's own call to approveNextPurchaseFlow() has
 * approved it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.pridalio.stub.Catalog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** The purchases that the store holds for one application, and whether the next flow is approved. */
    private static final class Store {
        final Context appContext;
        final List<Purchase> purchases = new ArrayList<>();
        boolean approveNextFlow;
        long nextOrder = 1000;

        Store(Context appContext) {
            this.appContext = appContext;
        }
    }

    private static Store store;

    private final Context appContext;
    private final PurchasesUpdatedListener listener;
    private final Catalog catalog = Catalog.load();
    private boolean connected;

    private BillingClient(Context appContext, PurchasesUpdatedListener listener) {
        this.appContext = appContext;
        this.listener = listener;
    }

    private static synchronized Store store(Context appContext) {
        // Purchases live only in this static store and are discarded when a client is built with a
        // different application context, whereas Google Play keeps a user's purchases with their
        // account.
        if (store == null || store.appContext != appContext) {
            store = new Store(appContext);
        }
        return store;
    }

    /** For tests only: the next purchase flow is paid for instead of being canceled by the user. */
    public static synchronized void approveNextPurchaseFlow() {
        if (store != null) {
            store.approveNextFlow = true;
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            Context appContext = context.getApplicationContext();
            store(appContext);
            return new BillingClient(appContext, listener);
        }
    }

    /**
     * Setup completes at once and always with OK. The Play Billing Library connects asynchronously
     * and delivers its callbacks on the main thread.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!connected) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        JSONArray products = catalog.getProducts();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product.has("store") && params.getSkusList().contains(product.optString("productId"))
                    && Catalog.billingType(product.optString("productType")).equals(params.getSkuType())) {
                details.add(new SkuDetails(product));
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        if (!connected) {
            responseListener.onQueryPurchasesResponse(disconnected(), null);
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : store(appContext).purchases) {
                if (purchase.skuType.equals(skuType)) {
                    owned.add(purchase);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (!connected) {
            responseListener.onConsumeResponse(disconnected(), params.getPurchaseToken());
            return;
        }
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            List<Purchase> purchases = store(appContext).purchases;
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchases.remove(i);
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        responseListener.onConsumeResponse(new BillingResult(code, ""), params.getPurchaseToken());
    }

    /**
     * Starts a purchase flow. Its outcome reaches the PurchasesUpdatedListener: USER_CANCELED unless
     * a test approved it, else the new purchase, which stays owned until it is consumed.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown and the activity argument is ignored. onPurchasesUpdated
        // runs before this method returns, whereas the library reports the outcome only after the
        // user finishes the flow.
        if (!connected) {
            return disconnected();
        }
        JSONObject product = catalog.findProduct(params.getSku());
        if (product == null || !product.has("store")) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown SKU " + params.getSku());
        }

        BillingResult outcome;
        List<Purchase> bought = null;
        synchronized (BillingClient.class) {
            Store current = store(appContext);
            boolean approved = current.approveNextFlow;
            current.approveNextFlow = false;
            if (!approved) {
                outcome = new BillingResult(BillingResponseCode.USER_CANCELED, "The user canceled the purchase.");
            } else if (owns(current, params.getSku())) {
                outcome = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "The item is already owned.");
            } else {
                Purchase purchase = newPurchase(current, params);
                current.purchases.add(purchase);
                bought = new ArrayList<>();
                bought.add(purchase);
                outcome = new BillingResult(BillingResponseCode.OK, "");
            }
        }
        listener.onPurchasesUpdated(outcome, bought);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static boolean owns(Store current, String sku) {
        for (Purchase purchase : current.purchases) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(Store current, BillingFlowParams params) {
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA.3375-" + (current.nextOrder++))
                    .put("packageName", appContext.getPackageName())
                    .put("productId", params.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .putOpt("developerPayload", params.getDeveloperPayload())
                    .toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            // The signature is a bare SHA-256 digest of the JSON. Google Play instead signs
            // purchase data with the app's licensing key, so this value cannot be verified with
            // that public key.
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP), params.getSkuType());
        } catch (JSONException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The billing service is not connected.");
    }
}
