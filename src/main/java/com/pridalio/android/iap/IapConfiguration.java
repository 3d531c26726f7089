/*
 * Holds the fixed settings for in-app payment: an Android Context, app key, store code, a
 * purchases-updated listener and a service zone. Instances come only from IapConfigurationBuilder,
 * obtained by newBuilder, whose setters fill mutable fields and whose build checks them before the
 * private constructor copies them into final fields. toJson and its string forms serialize the app
 * key, store code and zone value but leave out the context and listener.
 */
package com.pridalio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceConfig;
import com.pridalio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 설정 클래스
 *
 */
public class IapConfiguration {

    @NonNull
    private final Context context;

    @NonNull
    private final String appKey;

    @NonNull
    private final String storeCode;

    @NonNull
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    @NonNull
    private final ServiceConfig serviceZone;

    /**
     * Copies the builder's fields once, so later setter calls on the same builder do not change
     * this object.
     */
    private IapConfiguration(@NonNull IapConfigurationBuilder builder) {
        context = builder.context;
        appKey = builder.appKey;
        storeCode = builder.storeCode;
        purchasesUpdatedListener = builder.purchasesUpdatedListener;
        serviceZone = builder.serviceZone;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    @NonNull
    public ServiceConfig getServiceZone() {
        return serviceZone;
    }

    /**
     * putOpt skips null values; appKey and storeCode have passed build's checks and are written,
     * and serviceZone appears when getValue returns non-null.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("appKey", appKey)
                .putOpt("storeCode", storeCode)
                .putOpt("serviceZone", serviceZone.getValue());
    }

    /**
     * Indents two spaces per level; returns null when toJson throws, and toString then shows
     * "IapConfiguration: null".
     */
    @Nullable
    public String toPrettyJsonString() {
        try {
            return toJson().toString(2);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;

        }
    }

    @Override
    public String toString() {
        return "IapConfiguration: " + toPrettyJsonString();
    }

    /**
     * Builder 생성
     *
     * @param context 컨텍스트
     * @return IapConfiguration을 Building하기 위한 Bulder
     */
    public static IapConfigurationBuilder newBuilder(@NonNull Context context) {
        return new IapConfigurationBuilder(context);
    }

    /**
     * 결제 설정 객체를 생성하기 위한 Builder 클래스.
     */
    public static class IapConfigurationBuilder {
        @NonNull
        private final Context context;

        @Nullable
        private String appKey;

        @Nullable
        private String storeCode;

        @Nullable
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

        /**
         * Starts as ServiceConfig.DEFAULT in the constructor, so calling setServiceZone is
         * optional.
         */
        @NonNull
        private ServiceConfig serviceZone;

        private IapConfigurationBuilder(@NonNull Context context) {
            this.context = context;
            this.serviceZone = ServiceConfig.DEFAULT;
        }

        public IapConfigurationBuilder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public IapConfigurationBuilder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public IapConfigurationBuilder setPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        public IapConfigurationBuilder setServiceZone(@NonNull ServiceConfig serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Each value goes to a Preconditions check before construction; app key and store code use
         * the not-null-or-empty variant, so an empty string is checked as well as null, while the
         * zone check also covers setServiceZone(null).
         */
        public IapConfiguration build() {
            Preconditions.checkNotNull(context, "Context cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Preconditions.checkNotNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");

            return new IapConfiguration(this);
        }
    }
}
