/*
 * Builds audit log entries for billing actions and sends each one through AuditLogger using one
 * shared parameter layout. Every public overload forwards to logEventWithCategory, which fills the
 * base keys from the GoogleBillingFacade and then adds result, error detail, purchase and extra
 * fields, in that order. Overloads without an IapResult parameter log under LogCategory.EVENT.
 * Overloads that take an IapResult log under LogCategory.RESULT, even when the result passed is
 * null. The class holds no state, so its methods can be called in any order.
 */
package com.pridalio.android.iap.google;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.audit.AuditLogger;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.BillingErrorInfo;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.logger.LogCategory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsLogger {

    /**
     * Plain event with only the base keys, plus userID when one is given.
     */
    static void logEvent(@NonNull GoogleBillingFacade billingFacade,
                         @NonNull String action,
                         @NonNull String message,
                         @Nullable String userId) {
        logEventWithCategory(
            billingFacade, LogCategory.EVENT, action, message, userId, null, null, null);
    }

    /**
     * Event whose extra entries are merged in after the base keys.
     */
    static void logEvent(@NonNull GoogleBillingFacade billingFacade,
                         @NonNull String action,
                         @NonNull String message,
                         @Nullable String userId,
                         @Nullable Map<String, Object> extra) {
        logEventWithCategory(
            billingFacade, LogCategory.EVENT, action, message, userId, null, null, extra);
    }

    /**
     * Event carrying a purchase's paymentID, productIdentifier, receipt and, when present, its
     * decoded developer payload, without any result codes.
     */
    static void logEvent(@NonNull GoogleBillingFacade billingFacade,
                         @NonNull String action,
                         @NonNull String message,
                         @Nullable String userId,
                         @Nullable BillingPurchase purchase) {
        logEventWithCategory(
            billingFacade, LogCategory.EVENT, action, message, userId, null, purchase, null);
    }

    /**
     * Result entry for a product, with no purchase-derived keys.
     */
    static void logEvent(@NonNull GoogleBillingFacade billingFacade,
                         @NonNull String action,
                         @NonNull String message,
                         @Nullable String userId,
                         @Nullable IapResult result,
                         @Nullable IapProduct product) {
        // An IapProduct is logged only through extra fields. It never fills paymentID or receipt,
        // which come only from a BillingPurchase.
        Map<String, Object> extra = null;
        if (product != null) {
            extra = new HashMap<>();
            extra.put("productSeq", product.getProductSequence());
            extra.put("productIdentifier", product.getProductId());
            extra.put("productType", product.getProductType());
            extra.put("productActivated", product.isActivated());
        }

        logEventWithCategory(
            billingFacade, LogCategory.RESULT, action, message, userId, result, null, extra);
    }

    /**
     * A null isPromotion leaves the extra map empty, so no isPromotion key is logged. True or
     * false is logged as given.
     */
    static void logEvent(@NonNull GoogleBillingFacade billingFacade,
                         @NonNull String action,
                         @NonNull String message,
                         @Nullable String userId,
                         @Nullable IapResult result,
                         @Nullable BillingPurchase purchase,
                         @Nullable Boolean isPromotion) {
        final Map<String, Object> extra = new HashMap<>();

        if (isPromotion != null) {
            extra.put("isPromotion", isPromotion);
        }

        logEventWithCategory(
            billingFacade, LogCategory.RESULT, action, message, userId, result, purchase, extra);
    }

    /**
     * Result entry with purchase fields and no extra keys.
     */
    static void logEvent(@NonNull GoogleBillingFacade billingFacade,
                         @NonNull String action,
                         @NonNull String message,
                         @Nullable String userId,
                         @Nullable IapResult result,
                         @Nullable BillingPurchase purchase) {
        logEventWithCategory(
            billingFacade, LogCategory.RESULT, action, message, userId, result, purchase, null);
    }

    static void logEvent(@NonNull GoogleBillingFacade billingFacade,
                         @NonNull String action,
                         @NonNull String message,
                         @Nullable String userId,
                         @Nullable IapResult result) {
        logEventWithCategory(
            billingFacade, LogCategory.RESULT, action, message, userId, result, null, null);
    }

    /**
     * Assembles the params map for one log entry. A later put replaces an earlier key of the same
     * name, so the extra map has the final say over every other key.
     */
    private static void logEventWithCategory(@NonNull GoogleBillingFacade billingFacade,
                                             @NonNull LogCategory category,
                                             @NonNull String action,
                                             @NonNull String message,
                                             @Nullable String userId,
                                             @Nullable IapResult result,
                                             @Nullable BillingPurchase purchase,
                                             @Nullable Map<String, Object> extra) {
        final Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("appKey", billingFacade.getAppKey());
        params.put("serviceZone", billingFacade.getServiceZone().getValue());
        params.put("storeCode", billingFacade.getStoreCode());
        // A null userId leaves out the userID key rather than logging a null value.
        if (userId != null) {
            params.put("userID", userId);
        }

        Throwable cause = null;

        // A null result adds no errorCode or errorMessage. With no cause available, no detail
        // fields are added either.
        if (result != null) {
            params.put("errorCode", result.getCode());
            params.put("errorMessage", result.getMessage());
            cause = result.getCause();
        }

        // Only MobillException and BillingException causes add detailErrorCode, detailErrorMessage
        // and source. Any other cause type is reflected only through the result's own code and
        // message.
        if (cause != null) {
            if (cause instanceof MobillException) {
                final MobillResult mobillResult = ((MobillException) cause).getResult();
                params.put("detailErrorCode", mobillResult.getCode());
                params.put("detailErrorMessage", mobillResult.getMessage());
                params.put("source", "MOBILL");
            }
            if (cause instanceof BillingException) {
                final BillingErrorInfo errorInfo = ((BillingException) cause).getErrorInfo();
                params.put("detailErrorCode", errorInfo.getCode());
                params.put("detailErrorMessage", errorInfo.getMessage());
                params.put("source", "GOOGLE");
            }
        }

        // paymentID and productIdentifier are put before any parsing, so they remain even if the
        // receipt or payload JSON fails to parse.
        if (purchase != null) {
            params.put("paymentID", purchase.getPaymentId());
            params.put("productIdentifier", purchase.getProductId());

            try {
                // The receipt is re-serialized as JSON indented by two spaces. If it does not
                // parse, the catch skips both receipt and developerPayload.
                params.put("receipt", new JSONObject(purchase.getReceipt()).toString(2));

                // The payload is Base64-decoded with NO_WRAP and parsed as JSON, the same form
                // DeveloperPayload.encode produces. A null or empty value adds no key, and a parse
                // failure here keeps the receipt already put.
                String devPayload = purchase.getDeveloperPayload();
                if (!TextUtils.isEmpty(devPayload)) {
                    params.put("developerPayload", new JSONObject(new String(
                        Base64.decode(devPayload, Base64.NO_WRAP))).toString(2)
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Merged last, so an extra key such as productIdentifier would replace the value taken
        // from a purchase.
        if (extra != null) {
            params.putAll(extra);
        }

        // Sent under one fixed log name with the category chosen by the calling overload and the
        // params exactly as built.
        AuditLogger.getInstance(billingFacade.getContext()).sendLog(
                "toast-iap", category, message, params);
    }
}
