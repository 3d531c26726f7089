package com.pridalio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceConfig;
import com.pridalio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast 인앱결제 서비스에 대한 설정 정보<br>.
 * 서비스 설정을 위해 {@link ToastIap#initialize(ToastIapConfiguration)} 메소드와 같이 사용됩니다.<br>
 */
public class ToastIapConfiguration {

    @NonNull
    private final Context context;

    @NonNull
    private final String appKey;

    @NonNull
    private final String storeCode;

    @NonNull
    private final ServiceConfig serviceZone;

    /**
     * Context, AppKey, StoreCode, ServiceZone 값으로 설정 정보를 생성합니다.
     **/
    private ToastIapConfiguration(@NonNull Context context,
                             @NonNull String appKey,
                             @NonNull String storeCode,
                             @NonNull ServiceConfig serviceZone) {
        this.context = context;
        this.appKey = appKey;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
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
    public ServiceConfig getServiceZone() {
        return serviceZone;
    }

    /**
     * 현재 객체를 JSON으로 변환합니다.<br>
     * 반환된 JSON 객체에는 appKey, storeCode, serviceZone 값이 포함됩니다.
     * @return 객체의 JSON 표현
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        // putOpt skips null values, so an absent key means the field was null. serviceZone is
        // written as its getValue() form.
        return new JSONObject()
                .putOpt("appKey", appKey)
                .putOpt("storeCode", storeCode)
                .putOpt("serviceZone", serviceZone.getValue());
    }

    /**
     * 객체의 JSON 문자열 표현을 반환합니다.<br>
     * 오류가 발생하면 반환된 문자열이 null일 수 있습니다.
     * @return JSON 문자열 표현
     */
    @Nullable
    public String toJsonString() {
        try {
            // The JSON is indented by two spaces for logging. On JSONException the result is null
            // instead.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // If toJsonString returns null, this text ends in "null".
        return "ToastIapConfiguration: " + toJsonString();
    }

    /** Creates a builder for this class. */
    public static Builder builder(@NonNull Context context) {
        return new Builder(context);
    }

    /** Builder class for {@link ToastIapConfiguration}. */
    public static class Builder {
        @NonNull
        private final Context context;

        @Nullable
        private String appKey;

        @Nullable
        private String storeCode;

        @Nullable
        private ServiceConfig serviceZone;


        /** Builder 객체를 생성합니다. */
        private Builder(@NonNull Context context) {
            this.context = context;
            // The zone defaults to ServiceConfig.DEFAULT, so setServiceZone is optional. The check
            // in build fails only if null was set explicitly.
            this.serviceZone = ServiceConfig.DEFAULT;
        }

        /** 설정할 애플리케이션의 App Key를 설정합니다. */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /** 스토어 구분값(GG, ONESTORE, REDBEANCC)을 지정합니다. */
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /** 서비스 존을 설정합니다. */
        public Builder setServiceZone(@NonNull ServiceConfig serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }


        /** 설정한 값으로 ToastIapConfiguration 객체를 생성합니다. */
        public ToastIapConfiguration build() {
            // Only null is checked here. appKey and storeCode have no default, so build throws
            // unless both setters were called. storeCode is not checked against the supported
            // codes; an unsupported one fails later in IapServiceFactory.
            Preconditions.checkNotNull(context, "Context cannot be null or empty.");
            Preconditions.checkNotNull(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNull(storeCode, "Store code cannot be null or empty.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");


            return new ToastIapConfiguration(context, appKey, storeCode, serviceZone);
        }
    }
}
