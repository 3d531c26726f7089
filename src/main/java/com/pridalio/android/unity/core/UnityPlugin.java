/*
 * Each call parses the request, scans the fixed action list in order for the first URI match, and
 * runs that action while holding a lock on the action object. Each action therefore handles one
 * request at a time, while different actions may run at once. Failures come back as a reply with
 * isSuccessful false rather than as exceptions.
 */
package com.pridalio.android.unity.core;

import androidx.annotation.NonNull;

import com.pridalio.android.unity.core.actions.GetUserIdCoreAction;
import com.pridalio.android.unity.core.actions.InitializeCoreAction;
import com.pridalio.android.unity.core.actions.IsDebugModeCoreAction;
import com.pridalio.android.unity.core.actions.SetDebugModeCoreAction;
import com.pridalio.android.unity.core.actions.SetOptionalPoliciesCoreAction;
import com.pridalio.android.unity.core.actions.SetUserIdCoreAction;
import com.pridalio.android.unity.iap.actions.InitializeIapAction;
import com.pridalio.android.unity.iap.actions.PurchaseIapAction;
import com.pridalio.android.unity.iap.actions.QueryActivatedPurchasesIapAction;
import com.pridalio.android.unity.iap.actions.QueryConsumableIapAction;
import com.pridalio.android.unity.iap.actions.QueryProductDetailsIapAction;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * The entry that Unity calls: it takes a request's JSON, runs the action whose URI the request
 * names and returns that action's reply as JSON. Later results reach Unity through
 * {@code UnityPlayer.UnitySendMessage}.
 */
public class UnityPlugin {

    /**
     * Built once when the class loads, so every call shares the same action instances, and each
     * instance keeps the transaction ID of the request it is handling.
     */
    private static final List<UnityAction> ACTIONS = Arrays.asList(
            new InitializeCoreAction(),
            new GetUserIdCoreAction(),
            new SetUserIdCoreAction(),
            new IsDebugModeCoreAction(),
            new SetDebugModeCoreAction(),
            new SetOptionalPoliciesCoreAction(),
            new InitializeIapAction(),
            new PurchaseIapAction(),
            new QueryProductDetailsIapAction(),
            new QueryConsumableIapAction(),
            new QueryActivatedPurchasesIapAction());

    @NonNull
    public static String request(@NonNull String requestJson) {
        UnityLog.d("UnityPlugin", "Request: " + requestJson);
        ToastUnityRequest request;
        try {
            request = ToastUnityRequest.fromJson(requestJson);
        } catch (JSONException e) {
            // No URI or transaction ID is known yet, so this failure reply carries empty strings
            // for both.
            return failure(NativeMessage.newBuilder("", ""), CommonPluginResultCode.INVALID_PARAMETER,
                    "Unreadable request: " + e.getMessage());
        }

        for (UnityAction action : ACTIONS) {
            if (action.getUri().equals(request.getUri())) {
                // The lock stops a concurrent request from overwriting this action's stored
                // transaction ID before its reply is built.
                synchronized (action) {
                    try {
                        return action.handle(request).toString();
                    } catch (RuntimeException e) {
                        // The failure reply is built from the request, so it still echoes the
                        // request's own URI and transaction ID.
                        return failure(NativeMessage.newBuilder(request), CommonPluginResultCode.PLUGIN_INTERNAL_ERROR,
                                e.toString());
                    }
                }
            }
        }
        // Reached only when no action's URI text equals the request's exactly; the comparison is
        // case-sensitive.
        return failure(NativeMessage.newBuilder(request), CommonPluginResultCode.INVALID_PARAMETER,
                "Unknown URI: " + request.getUri());
    }

    @NonNull
    private static String failure(@NonNull NativeMessage.Builder builder, @NonNull CommonPluginResultCode code,
                                  @NonNull String message) {
        return builder.setSuccess(false)
                .setResultCode(code.getCode())
                .setResultMessage(message)
                .build()
                .toString();
    }
}
