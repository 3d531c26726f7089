/*
 * Talks to the in-app purchase server for one app and market. Each public call builds a request
 * object against a base URL derived from the service zone and the GSLB flag, logs it, sends it
 * through request, and turns a reply flagged as failed into a MobillException with the server's
 * result code and message, plus a trace exception when the reply has one. URL and JSON errors
 * become code 9 and transport I/O errors become code 1. The GSLB flag is the only mutable field
 * and is read on every call, so setGslbEnabled affects only later requests.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceConfig;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;
import com.pridalio.android.http.HttpResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

class MobillClientImpl implements MobillClient {
    private final String appKey;
    /**
     * Goes into the product-list and verification paths and into the consumable-purchase body; the
     * active-purchase and payment-change requests do not use it.
     */
    private final String marketId;
    /**
     * Compared with the server's appId in getProductDetails.
     */
    private final String packageName;
    private final ServiceConfig environment;
    private final ExecutorService executor;
    /**
     * Defaults to false and is read by buildBaseUrl on each request.
     */
    private boolean useGslb;

    MobillClientImpl(@NonNull String appKey, @NonNull String marketId, @NonNull String packageName,
        @NonNull ServiceConfig environment) {

        this.appKey = appKey;
        this.packageName = packageName;
        this.marketId = marketId;
        this.environment = environment;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Fetches the market's product list, either all products or only loadable ones. It then
     * rejects the list when the app status is not USE (code 8) or, for every market except the
     * exempt one, when the server's app ID does not match this package name (code 9).
     */
    @NonNull
    @Override
    @WorkerThread
    public List<ProductDetails> getProductDetails(boolean loadableOnly) throws MobillException {
        try {
            // Send request
            ProductListRequest request = new ProductListRequest(buildBaseUrl(), appKey, marketId, loadableOnly);
            MobillLog.log("MobillClient", "Request to query product details: " + request.toJson(2));
            ProductListResponse response = request(request, ProductListResponse.class);
            MobillLog.log("MobillClient", "Response to query product details: " + response.toPrettyString(2));

            // Check result of request
            if (response.isFailed()) {
                // The trace exception is attached only when the reply carries a trace error;
                // otherwise the cause passed is null.
                MobillTraceException traceException =
                    response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            // Check app status and package name
            ProductListResult result = response.getResult();
            if (!result.isUsing()) {
                throw new MobillException(8, "This app is disabled.");
            }

            // Names are compared ignoring case, so com.a.b matches COM.A.B; a missing appId reads
            // as an empty string and fails unless the market is exempt.
            if (!"REDBEANCC".equalsIgnoreCase(marketId) &&
                !packageName.equalsIgnoreCase(result.getAppId())) {
                throw new MobillException(9, "The package name is invalid.");
            }

            return result.getProducts();

        } catch (MalformedURLException | JSONException exception) {
            // JSONException also covers a reply that parsed but lacks the expected result fields.
            throw new MobillException(9, exception.toString(), exception);
        }
    }

    /**
     * Returns the Purchase built from the reply's result object; unlike getProductDetails, it
     * makes no app status or package check.
     */
    @NonNull
    @Override
    public Purchase requestPurchase(@NonNull PurchaseRequest purchaseRequest) throws MobillException {
        try {
            // Send request
            VerifyPurchaseRequest request = new VerifyPurchaseRequest(buildBaseUrl(), appKey, marketId, purchaseRequest);
            MobillLog.log("MobillClient", "Request to Verify purchase: " + request.toJson(2));
            VerifyPurchaseResponse response = request(request, VerifyPurchaseResponse.class);
            MobillLog.log("MobillClient", "Response to verify purchase: " + response.toPrettyString(2));

            // Checks result of request
            if (response.isFailed()) {
                MobillTraceException traceException =
                    response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getPurchase();
        } catch (MalformedURLException | JSONException exception) {
            throw new MobillException(9, exception.toString(), exception);
        }
    }

    /**
     * Asks for the user's consumable purchases in this client's market; an empty result array
     * gives an empty list.
     */
    @NonNull
    @Override
    public List<Purchase> getPurchases(@NonNull String userId) throws MobillException {
        try {
            // Send request
            ConsumablePurchasesRequest request = new ConsumablePurchasesRequest(buildBaseUrl(), appKey, marketId, userId);
            MobillLog.log("MobillClient", "Request to query consumable purchases: " + request.toJson(2));
            ConsumablePurchasesResponse response = request(request, ConsumablePurchasesResponse.class);
            MobillLog.log("MobillClient", "Response to query consumable purchases: " + response.toPrettyString(2));

            // Check result of request
            if (response.isFailed()) {
                MobillTraceException traceException =
                    response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getPurchases();
        } catch (MalformedURLException | JSONException exception) {
            throw new MobillException(9, exception.toString(), exception);
        }
    }

    /**
     * Sends userId as the user key of the active-purchase query; the market ID is not part of
     * this request.
     */
    @NonNull
    @Override
    public List<Purchase> getPurchaseHistory(@NonNull String userId) throws MobillException {
        try {
            // Send request
            ActivePurchasesRequest request = new ActivePurchasesRequest(buildBaseUrl(), appKey, userId);
            MobillLog.log("MobillClient", "Request to query activated purchases: " + request.toJson(2));
            ActivePurchasesResponse response = request(request, ActivePurchasesResponse.class);
            MobillLog.log("MobillClient", "Response to query activated purchases: " + response.toPrettyString(2));

            // Check result of request
            if (response.isFailed()) {
                MobillTraceException traceException =
                    response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            // A result element that is not an object throws JSONException, which is reported below
            // as code 9.
            return response.getPurchases();
        } catch (MalformedURLException | JSONException exception) {
            throw new MobillException(9, exception.toString(), exception);
        }
    }

    /**
     * Returns normally when the reply is not flagged as failed; nothing else in the reply is read.
     */
    @Override
    public void changePaymentStatus(@NonNull PaymentChangeParams paymentChangeParams) throws MobillException {
        // Send request
        try {
            PaymentChangeRequest request = new PaymentChangeRequest(buildBaseUrl(), appKey, paymentChangeParams);
            MobillLog.log("MobillClient", "Request to change purchase status: " + request.toJson(2));
            PaymentChangeResponse response = request(request, PaymentChangeResponse.class);
            MobillLog.log("MobillClient", "Response to change purchase status: " + response.toPrettyString(2));

            // Checks result of request
            if (response.isFailed()) {
                MobillTraceException traceException =
                    response.hasTraceError() ? new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }
        } catch (MalformedURLException | JSONException exception) {
            throw new MobillException(9, exception.toString(), exception);
        }
    }

    @NonNull
    @Override
    public String getAppKey() {
        return appKey;
    }

    /**
     * The store code is the market ID given at construction.
     */
    @NonNull
    @Override
    public String getStoreCode() {
        return marketId;
    }

    @NonNull
    @Override
    public ServiceConfig getServiceZone() {
        return environment;
    }

    /**
     * Changes the host only for zones other than ALPHA and BETA, and only while the base-URL
     * system property is unset.
     */
    @Override
    public void setGslbEnabled(boolean enabled) {
        this.useGslb = enabled;
    }

    /**
     * Rebuilt for every request, so the zone, the GSLB flag and the property override are all read
     * at call time.
     */
    private URL buildBaseUrl() throws MalformedURLException {
        return UrlBuilder.buildUrl(environment, useGslb);
    }

    /**
     * Sends the request and builds responseType from the raw body through its single String
     * constructor, found by reflection, so every response class used here must declare one. An
     * unsuccessful HTTP reply throws with the HTTP status code and message rather than a server
     * result code. An IOException from the transport becomes code 1.
     */
    private <T extends MobillResponse> T request(@NonNull HttpRequest request, @NonNull Class<T> responseType)
        throws MobillException {
        try {
            HttpResponse response = HttpClient.execute(request, HttpResponse.class);
            if (!response.isSuccessful()) {
                throw new MobillException(response.getResponseCode(), response.getResponseMessage());
            }

            try {
                // Any failure here becomes code 9. That includes a missing constructor and a
                // JSONException from parsing the body, which reflection wraps in another
                // exception.
                return responseType.getDeclaredConstructor(String.class).newInstance(response.getBody());
            } catch (Exception exception) {
                throw new MobillException(9, exception.toString(), exception);
            }

        } catch (IOException exception) {
            throw new MobillException(1, exception.toString(), exception);
        }
    }
}
