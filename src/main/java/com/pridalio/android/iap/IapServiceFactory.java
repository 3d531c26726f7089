package com.pridalio.android.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pridalio.android.util.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;

/**
 * Factory for creating the implementation of {@link IapService}.
 */
public class IapServiceFactory {

    /**
     * Implementation class for Google Play
     */
    private static final String GG_IMPLEMENTATION =
        "com.pridalio.android.iap.google.GoogleIapService";

    /**
     * Implementation class for One store
     */
    private static final String ONESTORE_IMPLEMENTATION =
        "com.pridalio.android.iap.onestore.OneStoreIapService";

    /**
     * Implementation class for Redbean
     */
    private static final String REDBEANCC_IMPLEMENTATION =
        "com.pridalio.android.iap.redbean.RedbeanIapService";

    /**
     * Creates an instance of {@link IapService} based on the specified {@link IapConfiguration}.
     * The implementation is loaded by reflection through its static <code>newService</code> method.
     *
     * @param configuration Configuration information
     * @param <T> Service instance extending {@link IapService}
     * @return the instance of {@link IapService} to be used
     * @throws IllegalArgumentException if the store code is not supported or the service cannot be created
     */
    @NonNull
    public static <T extends IapService> T createService(@NonNull final IapConfiguration configuration) {
        // Store codes are matched ignoring case, so "gg" also selects the Google Play class. A
        // null code matches none of them and ends in the exception below.
        String serviceClassName = null;
        String storeCode = configuration.getStoreCode();

        if ("GG".equalsIgnoreCase(storeCode))
            serviceClassName = GG_IMPLEMENTATION;
        else if ("ONESTORE".equalsIgnoreCase(storeCode))
            serviceClassName = ONESTORE_IMPLEMENTATION;
        else if ("REDBEANCC".equalsIgnoreCase(storeCode))
            serviceClassName = REDBEANCC_IMPLEMENTATION;

        if (!TextUtils.isEmpty(serviceClassName)) {
            try {
                // The implementation is found by class name, and its static
                // newService(IapConfiguration) is invoked. Renaming that method or changing its
                // parameter stops creation. The cast to T is unchecked.
                return (T) ReflectionUtils.invoke(
                    ReflectionUtils.getMethod(serviceClassName, "newService", IapConfiguration.class), configuration
                );
            } catch (final ClassNotFoundException e) {
                // Reflection failures are only printed. Every path that does not return reaches
                // the IllegalArgumentException below, so an implementation class missing from the
                // build is reported as an unsupported store code.
                e.printStackTrace();
            } catch (final NoSuchMethodException e) {
                e.printStackTrace();
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            } catch (final InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        throw new IllegalArgumentException("\"" + storeCode + "\" is not supported store code.");
    }
}
