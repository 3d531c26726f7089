/*
 * Declares a client for the billing backend: identity getters, blocking calls that load product
 * details, purchases and purchase history, submit a PurchaseRequest and change a payment's status,
 * and settings for the service zone. Instances come from the nested Builder, which checks its four
 * settings and passes them to MobillClientImpl. Each method marked @WorkerThread is meant to run
 * off the main thread and reports failure by throwing MobillException.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceConfig;
import com.pridalio.android.util.Preconditions;

import java.util.List;

public interface MobillClient {

    class Builder {
        private String appKey;
        private String storeCode;
        private String packageName;
        /**
         * Defaults to ServiceConfig.DEFAULT, so calling setServiceZone is optional; a null passed
         * to it is caught by the check in build.
         */
        private ServiceConfig serviceZone = ServiceConfig.DEFAULT;

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceConfig zone) {
            this.serviceZone = zone;
            return this;
        }

        public MobillClient build() {
            // The checks run in field order, so when several values are missing the caller sees
            // the message of the first one.
            Preconditions.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(packageName, "Package name cannot be null or empty.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");
            return new MobillClientImpl(appKey, storeCode, packageName, serviceZone);
        }
    }

    @NonNull
    String getAppKey();

    @NonNull
    String getStoreCode();

    @NonNull
    @WorkerThread
    List<ProductDetails> getProductDetails(boolean loadableOnly) throws MobillException;

    @NonNull
    @WorkerThread
    List<Purchase> getPurchaseHistory(@NonNull String userId) throws MobillException;

    @NonNull
    @WorkerThread
    List<Purchase> getPurchases(@NonNull String userId) throws MobillException;

    @NonNull
    @WorkerThread
    Purchase requestPurchase(@NonNull PurchaseRequest purchaseRequest) throws MobillException;

    @WorkerThread
    void changePaymentStatus(@NonNull PaymentChangeParams paymentChangeParams) throws MobillException;

    void setGslbEnabled(boolean enabled);

    @NonNull
    ServiceConfig getServiceZone();
}
