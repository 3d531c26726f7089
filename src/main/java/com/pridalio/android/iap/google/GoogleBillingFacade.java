package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceConfig;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.util.MobillErrorMapper;
import com.pridalio.android.iap.google.billing.BillingClientWrapper;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.billing.api.BillingProduct;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.billing.api.ProductQuery;
import com.pridalio.android.iap.google.billing.api.PurchaseFlowParams;
import com.pridalio.android.iap.google.billing.api.PurchasesCallback;
import com.pridalio.android.iap.google.errors.BillingErrorMapper;
import com.pridalio.android.iap.google.receipt.ActivatedReceipt;
import com.pridalio.android.iap.google.receipt.ConsumableReceipt;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.PaymentChangeParams;
import com.pridalio.android.iap.mobill.ProductDetails;
import com.pridalio.android.iap.mobill.Purchase;
import com.pridalio.android.iap.mobill.PurchaseRequest;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.UiThreads;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * A helper class for billing service.
 */
class GoogleBillingFacade {

    /**
     * Mobill client.
     */
    @NonNull
    private final MobillClient mobillClient;

    /**
     * Application context.
     */
    @NonNull
    private final Context appContext;

    /**
     * Google Play Billing wrapper client.
     */
    @NonNull
    private final BillingClientWrapper billingWrapper;

    /**
     * A list contains registered products.
     */
    private final List<IapProduct> products = new CopyOnWriteArrayList<>();


    /**
     * Initializes an instance.
     *
     * @param context          context
     * @param appKey           app key
     * @param config           service zone
     * @param purchasesListener purchases listener
     */
    GoogleBillingFacade(@NonNull Context context,
                        @NonNull String appKey,
                        @NonNull ServiceConfig config,
                        @NonNull PurchasesCallback purchasesListener) {

        // Initialize MobillClient
        appContext = context.getApplicationContext();
        // The package name comes from the given context, and the store code is fixed for every
        // request this client sends.
        mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("GG")
                .setServiceZone(config)
                .build();

        // Enabled outside South Korea and Japan
        String countryCode = getCountryCode();
        // appContext is assigned above because getCountryCode reads it. Moving that assignment
        // below this call would hand TelephonyInfo a null context. The comparison ignores case,
        // and getCountryCode never returns empty, so the "ZZ" fallback also turns GSLB on.
        if (!"KR".equalsIgnoreCase(countryCode)
                && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setGslbEnabled(true);
        }

        // Initialize BillingClientWrapper
        billingWrapper = new BillingClientWrapper(context, purchasesListener);
    }


    // ========================================
    // Setup
    // ----------------------------------------

    /**
     * Starts the billing connection and notifies the setup result to the listener.
     */
    @UiThread
    void startSetup(@NonNull final IapService.SetupListener listener) {
        // Throws when called off the UI thread, before any connection is attempted.
        UiThreads.assertUiThread();

        // Start connection
        billingWrapper.startConnection(new BillingClientWrapper.BillingSetupListener() {

            @Override
            public void onSetupFinished(int resultCode) {
                IapResult setupResult = IapResult.successWithMessage(
                        "Billing setup was successful."
                );
                // Only a result code of 0 counts as success; every other code is converted by
                // BillingErrorMapper.
                if (resultCode != 0) {
                    setupResult = BillingErrorMapper.toIapResult(resultCode);
                }
                listener.onSetupFinished(setupResult);
            }

        });
    }


    // ========================================
    // Dispose
    // ----------------------------------------

    /**
     * Ends the billing connection.
     */
    @UiThread
    void dispose() {
        UiThreads.assertUiThread();

        // End connection
        billingWrapper.endConnection();
    }


    // ========================================
    // Query products
    // ----------------------------------------

    /**
     * Query products from {@code Mobill} service.
     *
     * @param useCache  {@code true} to use the cached products when available
     * @param activated {@code true} to return only activated products
     * @return {@code List} contains {@code IapProduct} object
     */
    @NonNull
    @WorkerThread
    List<IapProduct> getProducts(boolean useCache,
                                 boolean activated) throws IapException {

        // The lock covers the emptiness check, the clear, the refill and the snapshot together, so
        // two worker threads cannot both fetch and interleave their adds into the cache, and no
        // reader sees it half refilled. The filtering below runs outside the lock and does not
        // wait on it.
        List<IapProduct> cached;
        synchronized (products) {
            // An empty server result leaves the cache empty, so every later call with useCache set
            // fetches again instead of returning a cached empty list.
            if (!useCache || products.isEmpty()) {
                try {
                    // Query the products from Mobill
                    List<ProductDetails> productDetailsList = mobillClient.getProductDetails(false);

                    // Update the products once all of them are converted, so a failure leaves the
                    // cache as it was.
                    List<IapProduct> fetched = new ArrayList<>();
                    for (ProductDetails product : productDetailsList) {
                        fetched.add(toIapProduct(product));
                    }
                    products.clear();
                    products.addAll(fetched);
                } catch (MobillException e) {
                    // Only MobillException is translated here. An IapException from toIapProduct,
                    // raised for a product with a missing field, propagates unchanged to the
                    // caller.
                    throw MobillErrorMapper.toIapException(e);
                }
            }
            cached = new ArrayList<>(products);
        }

        // Filtering products
        List<IapProduct> productArray = new ArrayList<>();
        for (IapProduct product : cached) {
            // With activated false every cached product is returned, inactive ones included.
            if (activated && !product.isActivated()) {
                continue;
            }
            productArray.add(product);
        }
        return productArray;
    }

    /**
     * Query the products, using the cached products when available.
     *
     * @param activated {@code true} to return only activated products
     * @return list of products
     */
    @NonNull
    @WorkerThread
    private List<IapProduct> getAllProducts(boolean activated) throws IapException {
        // Always allows the cache, so only the first call, or one made while the cache is empty,
        // reaches the server.
        return getProducts(true, activated);
    }

    /**
     * Query the product for product id.
     *
     * @param productId product id
     * @param activated {@code true} to search only activated products
     * @return product object
     */
    @NonNull
    @WorkerThread
    IapProduct getProduct(@NonNull String productId, boolean activated) throws IapException {

        // Find the product object for product id
        List<IapProduct> allProducts = getAllProducts(activated);
        for (IapProduct product : allProducts) {
            // Product ids match case-insensitively and the first match wins. With activated true,
            // an inactive product is treated as unregistered and raises the same error.
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }

        throw new IapException(4,
                '"' + productId + "\" is the unregistered product ID.");
    }


    // ========================================
    // Purchase
    // ----------------------------------------

    /**
     * Query the product details for product SKUs.
     *
     * @param productType       billing type
     * @param googleProductSkus google product SKUs
     * @return product details list
     */
    @NonNull
    @WorkerThread
    List<BillingProduct> queryProductDetails(@NonNull String productType,
                                             @NonNull List<String> googleProductSkus) throws IapException {

        // Build product query
        ProductQuery productQuery = ProductQuery
                .builder()
                .setProductIds(googleProductSkus)
                .setProductType(productType)
                .build();

        // Query product details
        try {
            // Blocks the calling worker thread until the store answers. An interrupt while waiting
            // is reported as an IapException.
            return billingWrapper.queryProductDetails(productQuery);
        } catch (BillingException e) {
            throw BillingErrorMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw new IapException(6, "InterruptedException occurred while querying for skus details.", e);
        }
    }

    /**
     * Query the product details for product SKU.
     *
     * @param productType billing type
     * @param sku         sku
     * @return product details object
     */
    @NonNull
    @WorkerThread
    BillingProduct getProductDetails(@NonNull String productType, @NonNull String sku) throws IapException {

        // Find the product object for product id
        List<BillingProduct> skuDetailsList = queryProductDetails(productType, Collections.singletonList(sku));
        for (BillingProduct skuDetails : skuDetailsList) {
            // The query asks for one SKU, but the result is still scanned. An empty result, or one
            // whose ids all differ, raises the unregistered-product error.
            if (sku.equalsIgnoreCase(skuDetails.getProductId())) {
                return skuDetails;
            }
        }

        throw new IapException(4,
                '"' + sku + "\" is the unregistered product ID.");
    }

    /**
     * Purchases the specified product.
     *
     * @param activity   activity
     * @param product    product object
     * @param skuDetails product details
     * @param userId     user id
     */
    void launchPurchaseFlow(@NonNull Activity activity,
                            @NonNull IapProduct product,
                            @NonNull BillingProduct skuDetails,
                            @NonNull String userId) throws IapException {

        // Make request data
        DeveloperPayload requestData = GoogleBillingFacade.toPurchaseMetadata(product, skuDetails, userId);

        // encode() runs while the params are built, so a JSONException aborts before the billing
        // flow is launched. It is reported as an IapException carrying the exception's text.
        try {
            // Request to purchase
            PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.builder()
                    .setProductId(skuDetails.getProductId())
                    .setProductType(skuDetails.getProductType())
                    .setDeveloperPayload(requestData.encode())
                    .build();
            billingWrapper.launchBillingFlow(activity, purchaseFlowParams);
        } catch (JSONException e) {
            throw new IapException(5, e.toString(), e);
        }
    }


    // ========================================
    // Query purchases
    // ----------------------------------------

    /**
     * Retrieve purchases from Google Play Billing.
     *
     * @param billingType billing type
     * @return {@code List} contains {@code BillingPurchase} object
     */
    @NonNull
    @WorkerThread
    List<BillingPurchase> queryPurchases(@NonNull String billingType) throws IapException {
        try {
            return billingWrapper.queryPurchases(billingType);
        } catch (BillingException e) {
            throw BillingErrorMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw new IapException(6, "InterruptedException occurred while querying for purchases.", e);
        }
    }

    /**
     * Retrieve purchases from Mobill.
     *
     * @param userId user id
     * @return payments list
     */
    @NonNull
    @WorkerThread
    List<IapPurchase> getPayments(@NonNull String userId) throws IapException {

        // Get payments for specified user
        List<Purchase> paymentArray = null;
        try {
            paymentArray = mobillClient.getPurchases(userId);
        } catch (MobillException e) {
            throw MobillErrorMapper.toIapException(e);
        }

        // Convert the mobill payment object to the IAP payment object
        List<IapPurchase> payments = new ArrayList<>();
        // Conversion is all-or-nothing: the first record missing a required field throws, and no
        // partial list is returned.
        for (Purchase paymentObject : paymentArray) {
            payments.add(toPayment(paymentObject));
        }
        return payments;
    }

    /**
     * Retrieve purchase history from Mobill.
     *
     * @param userId user id
     * @return payments list
     */
    @NonNull
    @WorkerThread
    List<IapPurchase> getPaymentHistory(@NonNull String userId) throws IapException {

        // Get payments for specified user
        List<Purchase> paymentArray = null;
        try {
            paymentArray = mobillClient.getPurchaseHistory(userId);
        } catch (MobillException e) {
            throw MobillErrorMapper.toIapException(e);
        }

        // Convert the mobill payment object to the IAP payment object
        List<IapPurchase> payments = new ArrayList<>();
        // Same all-or-nothing conversion as getPayments.
        for (Purchase paymentObject : paymentArray) {
            payments.add(toPayment(paymentObject));
        }
        return payments;
    }


    // ========================================
    // Verify purchases
    // ----------------------------------------

    /**
     * Create payment.
     *
     * @param userId        user id
     * @param price         price
     * @param priceCurrency price currency code
     * @param purchase      purchase
     * @return created payment
     */
    @NonNull
    @WorkerThread
    IapPurchase createPayment(@NonNull String userId,
                              float price, @NonNull String priceCurrency,
                              @NonNull BillingPurchase purchase) throws IapException {

        // Build the request object
        PurchaseRequest paymentRequest = PurchaseRequest.builder()
                .setProductId(purchase.getProductId())
                .setPrice(price)
                .setCurrency(priceCurrency)
                .setPurchaseData(purchase.getPurchaseData())
                .setDataSignature(purchase.getDataSignature())
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .build();

        // Create the payment
        try {
            // The country code sent with the request is resolved again on each call, from the SIM,
            // the locale or the fallback.
            return toPayment(mobillClient.requestPurchase(paymentRequest));
        } catch (MobillException e) {
            throw MobillErrorMapper.toIapException(e);
        }
    }


    // ========================================
    // Finalize purchases
    // ----------------------------------------

    /**
     * Consume the purchased product.
     *
     * @param purchaseToken purchaseToken
     * @throws IapException if the purchase cannot be consumed
     */
    @WorkerThread
    void consumePurchase(@NonNull String purchaseToken) throws IapException {
        try {
            billingWrapper.consumePurchase(purchaseToken);
        } catch (BillingException e) {
            throw BillingErrorMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw new IapException(6, "InterruptedException occurred while consuming purchases.", e);
        }
    }

    /**
     * Sends a purchase confirmation request to Mobill.
     *
     * @param paymentSequence payment sequence
     * @param purchaseStatus  purchase status
     * @param accessToken     access token
     */
    @WorkerThread
    void sendConsumeRequest(@NonNull String paymentSequence,
                            @NonNull String purchaseStatus,
                            @NonNull String accessToken) throws IapException {

        // Prepare the request parameters
        PaymentChangeParams parameters = PaymentChangeParams.builder()
                .setPaymentSequence(paymentSequence)
                .setAccessToken(accessToken)
                .setPurchaseStatus(purchaseStatus)
                .build();

        // Change the payment status
        try {
            mobillClient.changePaymentStatus(parameters);
        } catch (MobillException e) {
            throw MobillErrorMapper.toIapException(e);
        }
    }


    // ========================================
    // Public methods
    // ----------------------------------------

    /**
     * Returns the context.
     *
     * @return context
     */
    @NonNull
    Context getContext() {
        return appContext;
    }

    /**
     * Returns app key.
     *
     * @return app key
     */
    @NonNull
    String getAppKey() {
        return mobillClient.getAppKey();
    }

    /**
     * Returns the store code.
     *
     * @return store code
     */
    @NonNull
    String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    /**
     * Returns the service zone.
     *
     * @return service zone
     */
    @NonNull
    ServiceConfig getServiceZone() {
        return mobillClient.getServiceZone();
    }


    // ========================================
    // Private methods
    // ----------------------------------------

    /**
     * Returns the country code of the users SIM card, the default locale's country,
     * or "ZZ" when neither is available.
     *
     * @return country code
     */
    @NonNull
    private String getCountryCode() {

        // Retrieve the users country code
        String countryCode = TelephonyInfo.getSimCountryIso(appContext);
        // TextUtils.isEmpty treats null and "" alike. The SIM country is used first, then the
        // default locale's country, then "ZZ", so the result is never null or empty. Values keep
        // whatever case their source gives.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getDefaultCountry();
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }
        return countryCode;
    }


    // ========================================
    // Static class
    // ----------------------------------------

    private static final String[] productTypes = {"CONSUMABLE", "AUTO_RENEWABLE"};

    /**
     * Returns product type array.
     *
     * @return product type array
     */
    static String[] getProductTypes() {
        // The shared array itself is returned, and writing into it changes what isProductType
        // accepts, so callers must treat it as read-only.
        return productTypes;
    }

    /**
     * Checks whether the given product type is supported.
     *
     * @param productType product type
     * @return true if product type is AUTO_RENEWABLE or CONSUMABLE, false otherwise
     */
    static boolean isProductType(@NonNull String productType) {
        // Matching is case-insensitive, so "consumable" passes here even though toBillingType
        // switches case-sensitively and throws for it. Only CONSUMABLE and AUTO_RENEWABLE are
        // accepted. NON_CONSUMABLE and NON_RENEWABLE are rejected here even though toBillingType
        // maps them.
        for (String type : productTypes) {
            if (type.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Data mapping methods.
     */

    /**
     * Returns the {@link IapProduct} build from the {@link ProductDetails}.
     *
     * @param mobillProduct product details
     * @return product object
     */
    @NonNull
    private static IapProduct toIapProduct(@NonNull ProductDetails mobillProduct) throws IapException {
        String id = mobillProduct.getProductId();
        String sequence = mobillProduct.getProductSeq();
        String type = mobillProduct.getProductType();

        if (TextUtils.isEmpty(id)) {
            throw new IapException(5, "Product Id cannot be null or empty.");
        } else if (TextUtils.isEmpty(sequence)) {
            throw new IapException(5, "Product sequence cannot be null or empty.");
        } else if (TextUtils.isEmpty(type)) {
            throw new IapException(5, "Product type cannot be null or empty.");
        }

        // The description is also filled from the product name, so title and description are
        // identical here.
        return new IapProduct.IapProductBuilder()
                .setProductId(id)
                .setProductSequence(sequence)
                .setProductType(type)
                .setProductTitle(mobillProduct.getProductName())
                .setProductDescription(mobillProduct.getProductName())
                .setActivated(mobillProduct.isInUse())
                .build();
    }

    /**
     * Returns the {@link IapProductDetails} build from the {@link IapProduct} and {@link BillingProduct}
     *
     * @param product    product object
     * @param skuDetails product details
     * @return product details object
     */
    @NonNull
    static IapProductDetails toProductInfo(@NonNull IapProduct product,
                                           @NonNull BillingProduct skuDetails) {

        // Values from the store details replace those carried by product. The price is derived
        // from micros, e.g. 4990000 micros becomes 4.99.
        return new IapProductDetails.IapProductDetailsBuilder(product)
                .setProductId(skuDetails.getProductId())
                .setProductTitle(skuDetails.getProductTitle())
                .setProductDescription(skuDetails.getProductDescription())
                .setPrice(microsToAmount(skuDetails.getPriceAmountMicros()))
                .setPriceAmountMicros(skuDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
                .setLocalizedPrice(skuDetails.getLocalizedPrice())
                .setSubscriptionPeriod(skuDetails.getSubscriptionPeriod())
                .setFreeTrialPeriod(skuDetails.getFreeTrialPeriod())
                .build();
    }

    /**
     * Returns the {@link IapPurchase} build from the {@link Purchase}.
     *
     * @param paymentObject payment object
     * @return iap payment object
     */
    @NonNull
    private static IapPurchase toPayment(@NonNull Purchase paymentObject) throws IapException {

        // Confirm the required parameters.
        String paymentSequence = paymentObject.getPaymentSeq();
        String productId = paymentObject.getProductId();
        String productType = paymentObject.getProductType();
        String userId = paymentObject.getUserId();
        String currencyCode = paymentObject.getCurrency();
        // Only null is rejected for the currency code, so an empty currency string passes; the
        // other four fields must be non-empty. The checks run in order, so only the first missing
        // field is reported.
        if (TextUtils.isEmpty(paymentSequence)) {
            throw new IapException(5, "Payment sequence cannot be null or empty.");
        } else if (TextUtils.isEmpty(productId)) {
            throw new IapException(5, "Product Id cannot be null or empty.");
        } else if (TextUtils.isEmpty(productType)) {
            throw new IapException(5, "Product type cannot be null or empty.");
        } else if (TextUtils.isEmpty(userId)) {
            throw new IapException(5, "User Id cannot be null or empty.");
        } else if (currencyCode == null) {
            throw new IapException(5, "Price currency code cannot be null.");
        }

        // Build the payment object
        return IapPurchase.newBuilder()
                .setPaymentId(paymentObject.getPaymentId())
                .setOriginalPaymentId(paymentObject.getOriginalPaymentId())
                .setPaymentSequence(paymentObject.getPaymentSeq())
                .setProductId(paymentObject.getProductId())
                .setProductType(paymentObject.getProductType())
                .setUserId(paymentObject.getUserId())
                .setPrice(paymentObject.getPrice())
                .setPriceCurrencyCode(paymentObject.getCurrency())
                .setAccessToken(paymentObject.getAccessToken())
                .setPurchaseType(paymentObject.getSpecialPurchaseType())
                .setPurchaseTime(paymentObject.getPurchaseTimeMillis())
                .setExpiryTime(paymentObject.getExpiryTimeMillis())
                .build();
    }

    /**
     * Returns the {@link DeveloperPayload} build from the {@link IapProduct}
     * and {@link BillingProduct}.
     *
     * @param product product object
     * @return purchase metadata object
     */
    @NonNull
    static DeveloperPayload toPurchaseMetadata(@NonNull IapProduct product,
                                               @NonNull BillingProduct productDetails,
                                               @NonNull String userId) {

        // The product type comes from the server-side product, while price and currency come from
        // the store details.
        return DeveloperPayload.builder()
                .setProductType(product.getProductType())
                .setPriceAmountMicros(productDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                .setUserId(userId)
                .build();
    }

    /**
     * Returns the {@link DeveloperPayload} build from the {@link BillingPurchase}.
     *
     * @param purchase purchase
     * @return purchase metadata object
     */
    @Nullable
    static DeveloperPayload parsePurchaseMetadata(@NonNull BillingPurchase purchase) {
        // Null covers both an empty or null payload and one that fails JSON parsing. The exception
        // is printed, not rethrown, so callers cannot tell the two cases apart.
        String developerPayload = purchase.getDeveloperPayload();
        if (!TextUtils.isEmpty(developerPayload)) {
            try {
                return new DeveloperPayload(developerPayload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the {@link DeveloperPayload} build from the {@link BillingPurchase}.
     *
     * @param purchase consumable purchase
     * @return consumable metadata object
     */
    @Nullable
    static DeveloperPayload parseConsumableMetadata(@NonNull BillingPurchase purchase) {
        // Price, currency and user id all come from the stored payload. The product type is always
        // CONSUMABLE, whatever the payload holds. A parse failure is only printed and yields null,
        // the same as an empty payload.
        String developerPayload = purchase.getDeveloperPayload();
        if (!TextUtils.isEmpty(developerPayload)) {
            try {
                // Developer Payload of the consumable product purchase
                ConsumableReceipt receipt = new ConsumableReceipt(developerPayload);
                return DeveloperPayload.builder()
                        .setProductType("CONSUMABLE")
                        .setPriceAmountMicros(receipt.getPriceAmountMicros())
                        .setPriceCurrencyCode(receipt.getPriceCurrencyCode())
                        .setUserId(receipt.getUserId())
                        .build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the {@link DeveloperPayload} build from the {@link BillingPurchase}
     * and {@link BillingProduct}.
     *
     * @param purchase   purchase
     * @param skuDetails product details
     * @return consumable metadata object
     */
    @Nullable
    @WorkerThread
    DeveloperPayload parseActivatedMetadata(@NonNull BillingPurchase purchase, @NonNull BillingProduct skuDetails) {
        // Only the user id comes from the purchase payload. Price and currency come from the store
        // details passed in, not from values stored in the payload. The product type is set to
        // CONSUMABLE here as well. Returns null for an empty payload or one that ActivatedReceipt
        // cannot parse.
        String developerPayload = purchase.getDeveloperPayload();
        if (!TextUtils.isEmpty(developerPayload)) {
            try {
                ActivatedReceipt receipt = new ActivatedReceipt(developerPayload);
                return DeveloperPayload.builder()
                        .setProductType("CONSUMABLE")
                        .setPriceAmountMicros(skuDetails.getPriceAmountMicros())
                        .setPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
                        .setUserId(receipt.getUserId())
                        .build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Search the billing type for product type.
     *
     * @param productType product type
     * @return a String represent billing type
     */
    @NonNull
    static String toBillingType(@NonNull String productType) {
        final String type;
        // The switch is case-sensitive, and a null productType throws NullPointerException before
        // any case is tested. Three types map to "inapp" and AUTO_RENEWABLE maps to "subs". Any
        // other value throws an unchecked IllegalArgumentException rather than an IapException, so
        // IapException handlers do not catch it.
        switch (productType) {
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                type = "inapp";
                break;
            case "AUTO_RENEWABLE":
                type = "subs";
                break;
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
        return type;
    }

    /**
     * Converts the amount by divide 1,000,000 for given micro units.
     *
     * @param priceAmountMicros a price amount in micro-units, where 1,000,000 micro-units equal one-currency unit.
     * @return the amount
     */
    static float microsToAmount(long priceAmountMicros) {
        // Dividing a long by 1,000,000 at scale 6 is always exact, so HALF_EVEN never actually
        // rounds here; precision is lost only in the final float conversion, which keeps about
        // seven significant digits. Example: 1990000 micros gives 1.990000 and then 1.99f, while
        // 12345678900000 micros gives 12345678.900000 and then 1.2345679E7. Negative micros keep
        // their sign.
        return BigDecimal.valueOf(priceAmountMicros)
                .divide(BigDecimal.valueOf(1000000L), 6, RoundingMode.HALF_EVEN)
                .floatValue();
    }

}
