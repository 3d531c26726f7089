package com.pridalio.android.iap.google;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceConfig;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.util.Preconditions;

/** Google Play 스토어의 {@link IapService} 인터페이스를 구현하는 클래스입니다. */
public abstract class GoogleIapService implements IapService {

    /**
     * {@link GoogleIapService} 인스턴스를 설정을 기반으로 새로 생성합니다.<br>
     * @param configuration Configuration
     * @return {@link GoogleIapService} instance.
     */
    @NonNull
    static GoogleIapService newService(@NonNull IapConfiguration configuration) {
        // IapServiceFactory reaches this method by reflection through the name newService and an
        // IapConfiguration parameter. Changing either makes Google Play creation fail as an
        // unsupported store code. The store code is not passed to the builder.
        return new GoogleIapService.Builder(configuration.getContext())
            .setAppKey(configuration.getAppKey())
            .setPurchasesListener(configuration.getPurchasesUpdatedListener())
            .setServiceZone(configuration.getServiceZone())
            .build();
    }

    /** Builder class for {@link GoogleIapService}. */
    public static class Builder {
        private final Context context;

        private String appKey;
        private PurchasesUpdatedListener purchasesListener;
        private ServiceConfig serviceZone;

        /**
         * Context로 Builder 인스턴스를 생성합니다.<br>
         */
        public Builder(Context context) {
            this.context = context;

            // DEFAULT applies when setServiceZone is not called.
            this.serviceZone = ServiceConfig.DEFAULT;
        }

        /**
         * 애플리케이션의 App Key를 설정합니다.
         * @return Builder 객체를 반환합니다.
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 구매 결과를 수신하기 위한 Listener 객체를 설정합니다.<br>
         *
         * @param purchasesListener 구매 결과를 수신하기 위한 Listener 객체
         * @return Builder 객체를 반환합니다.
         * @see PurchasesUpdatedListener
         */
        public Builder setPurchasesListener(@NonNull PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
            return this;
        }

        /** 설정하고자 하는 ServiceZone을 설정합니다. */
        public Builder setServiceZone(@NonNull ServiceConfig serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /** 설정한 값으로 인앱 결제 서비스를 생성합니다. */
        public GoogleIapService build() {
            // Context is not checked. appKey and the listener have no default, so build throws
            // unless both were set.
            Preconditions.checkNotNull(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNull(purchasesListener, "Purchases updated listener cannot be null.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");

            // The abstract type is returned, and the concrete service is GoogleIapServiceImpl.
            return new GoogleIapServiceImpl(context, appKey, purchasesListener, serviceZone);
        }
    }
}
