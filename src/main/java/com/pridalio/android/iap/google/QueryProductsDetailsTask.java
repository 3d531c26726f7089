/*
 * Pairs each product the store has registered with its details from the billing service and splits
 * the products into valid and invalid lists. It loads the registered products once, queries
 * details per product type, and indexes the results by product id. It then classifies every
 * registered product against that index. Failures of the product-list or details queries are
 * reported as QUERY_PRODUCTS failure events and abort the whole call. On success one event lists
 * both groups and a ProductsDetailsResult is returned.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingProduct;
import com.pridalio.android.json.JsonArrayWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryProductsDetailsTask {
    @NonNull private final GoogleBillingFacade store;
    @Nullable private final String userId;

    /**
     * Create new instance to handle "query product details".
     *
     * @param store The Product store to handle purchases.
     * @param userId User's id.
     */
    QueryProductsDetailsTask(@NonNull GoogleBillingFacade store, @Nullable String userId) {
        this.store = store;
        this.userId = userId;
    }

    /**
     * Execute the product details query task.
     *
     * @return Product details.
     * @throws IapException An exception occurs while IAP processing.
     */
    @WorkerThread
    public ProductsDetailsResult queryProductsDetails() throws IapException {
        IapLog.logVerbose("QueryProductsDetailsTask", "Execute the products details query task.\nuserId: " + userId);

        // Get all products registered for the store.
        List<IapProduct> storeProducts = fetchProductList();

        // Query all product details from PlayStore.
        Map<String, BillingProduct> productDetailsMap = new HashMap<>();
        // One details query is made for each type returned by getProductTypes, converted to its
        // billing type first; each query is given the full id list built from all registered
        // products.
        for (String productType : GoogleBillingFacade.getProductTypes()) {
            String billingType = GoogleBillingFacade.toBillingType(productType);
            List<String> productIdsList = new ArrayList<>();
            for (IapProduct storeProduct : storeProducts) {
                productIdsList.add(storeProduct.getProductId());
            }
            List<BillingProduct> productDetailsList = fetchProductDetails(billingType, productIdsList);
            for (BillingProduct productDetails : productDetailsList) {
                // The map is keyed by product id, so if two type queries return details for the
                // same id, the entry from the later type replaces the earlier one.
                productDetailsMap.put(productDetails.getProductId(), productDetails);
            }
        }

        List<IapProductDetails> allDetailsProductList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();

        // Classification walks the registered list, so a details entry whose id matches no
        // registered product is never used.
        for (IapProduct storeProduct : storeProducts) {
            BillingProduct productDetails = productDetailsMap.get(storeProduct.getProductId());

            // Product is invalid state.
            if (productDetails == null || !GoogleBillingFacade.isProductType(storeProduct.getProductType()) || !storeProduct.isActivated()) {
                // A product counts as invalid if no details came back for its id, if
                // GoogleBillingFacade does not support its type, or if it is deactivated; for
                // example an activated product of a supported type with no matching details still
                // lands here.
                invalidProductList.add(storeProduct);
                continue;
            }

            allDetailsProductList.add(toProductDetails(storeProduct, productDetails));
        }

        IapLog.logVerbose("QueryProductsDetailsTask", "Product details query was successful." +
                "\nproductDetailsList: " + allDetailsProductList +
                "\ninvalidProductList: " + invalidProductList);
        // The success event is sent even when both lists are empty; the count in the message
        // covers valid products only.
        reportSuccess("Products details query was successful(" + allDetailsProductList.size() + " products).", allDetailsProductList, invalidProductList);
        return new ProductsDetailsResult(allDetailsProductList, invalidProductList);
    }

    // Get all products registered for the store.
    @NonNull
    private List<IapProduct> fetchProductList() throws IapException {
        // The two false arguments go to store.getProducts as they stand; a failure is logged,
        // reported with its result code and rethrown, so no details query runs.
        try {
            return store.getProducts(false, false);
        } catch (final IapException e) {
            IapLog.logError("QueryProductsDetailsTask", "Failed to query product list." + e);
            reportFailure(e);
            throw e;
        }
    }

    // Query all product details from PlayStore.
    @NonNull
    private List<BillingProduct> fetchProductDetails(@NonNull String billingType, @NonNull List<String> productIdsList) throws IapException {
        // A failure for any one product type ends the loop and fails the whole query; details
        // already collected for earlier types are dropped with it.
        try {
            return store.queryProductDetails(billingType, productIdsList);
        } catch (final IapException e) {
            IapLog.logError("QueryProductsDetailsTask", "Failed to query product details list." + e);
            reportFailure(e);
            throw e;
        }
    }

    @NonNull
    private IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull BillingProduct productDetails) {
        // Combines the registered product with its billing details through
        // GoogleBillingFacade.toProductInfo.
        return GoogleBillingFacade.toProductInfo(product, productDetails);
    }

    private void reportSuccess(@NonNull String message,
                               @NonNull List<IapProductDetails> productDetailsList,
                               @NonNull List<IapProduct> invalidProductList) {
        // Valid and invalid products are both reduced to id, sequence and type by productToMap,
        // which takes each IapProductDetails here as an IapProduct.
        List<Object> productList = new ArrayList<>();
        for (IapProductDetails productDetails : productDetailsList) {
            productList.add(productToMap(productDetails));
        }

        List<Object> invalidProductDetailsList = new ArrayList<>();
        for (IapProduct invalidProduct : invalidProductList) {
            invalidProductDetailsList.add(productToMap(invalidProduct));
        }

        Map<String, Object> info = new HashMap<>();
        // If serializing either list throws, the stack trace is printed and the event goes out
        // with only the keys put before the failure.
        try {
            info.put("products", new JsonArrayWrapper(productList).toString());
            info.put("invalidProducts", new JsonArrayWrapper(invalidProductDetailsList).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsLogger.logEvent(store, "QUERY_PRODUCTS", message, userId, info);
    }

    private void reportFailure(@NonNull IapException exception) {
        AnalyticsLogger.logEvent(store, "QUERY_PRODUCTS", exception.getMessage(), userId, exception.getResult());
    }

    private Map<String, String> productToMap(@NonNull IapProduct product) {
        Map<String, String> map = new HashMap<>();
        map.put("productId", product.getProductId());
        map.put("productSeq", product.getProductSequence());
        map.put("productType", product.getProductType());
        return map;
    }

    /**
     * Holds the two lists built by queryProductsDetails; this task always passes non-null lists,
     * although the fields are marked nullable.
     */
    static class ProductsDetailsResult {

        @Nullable
        private final List<IapProductDetails> productDetailsList;
        @Nullable
        private final List<IapProduct> invalidProductList;

        /**
         * Constructor for creating an instance.
         *
         * @param productDetailsList The list of valid product details.
         * @param invalidProductList The list of invalid products.
         */
        ProductsDetailsResult(@Nullable List<IapProductDetails> productDetailsList,
                              @Nullable List<IapProduct> invalidProductList) {
            this.productDetailsList = productDetailsList;
            this.invalidProductList = invalidProductList;
        }

        @Nullable
        public List<IapProductDetails> getProductDetailsList() {
            return productDetailsList;
        }

        @Nullable
        public List<IapProduct> getInvalidProductList() {
            return invalidProductList;
        }
    }
}
