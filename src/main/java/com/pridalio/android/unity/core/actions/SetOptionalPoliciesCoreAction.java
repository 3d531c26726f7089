/*
 * Replaces the optional policies in UserIdProvider with the string list found under "properties"
 * in the request payload. The payload passes three checks in turn: it must exist, it must pass
 * ValidatePayload.hasParameters for the key, and its value must be a JSON array. Each failing
 * check returns INVALID_PARAMETER with its own message. Only when every element reads as a string
 * is setOptionalPolicies called, so one bad element means the provider is not touched at all.
 */
package com.pridalio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.pridalio.android.UserIdProvider;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetOptionalPoliciesCoreAction extends UnityAction {
    private static final String TAG = "ToastUnityCore.SetOptionalPoliciesAction";

    public static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/setOptionalPolicies");

    /**
     * Payload key for the policy array; it is also embedded in two of the error messages so they
     * name the field.
     */
    private static final String PROPERTIES_KEY = "properties";

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest toastUnityRequest) {
        final JSONObject payload = toastUnityRequest.getPayload();
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        if (!ValidatePayload.hasParameters(payload, PROPERTIES_KEY)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("setOptionalPolicies must have %s parameters", PROPERTIES_KEY))
                    .build();
        }

        // optJSONArray returns null when the value is missing or not an array, e.g. "properties":
        // "a" gives null and is caught by the next check.
        final JSONArray jsonArray = payload.optJSONArray(PROPERTIES_KEY);

        if (jsonArray == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("properties must be array")
                    .build();
        }

        // An empty array passes every check, and an empty list is then set as the policies.
        final int length = jsonArray.length();
        final List<String> optionalPolicies = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // Elements are read in order; the first one getString rejects ends the call with the
            // JSONException message and discards what was collected so far.
            try {
                optionalPolicies.add(jsonArray.getString(i));
            } catch (JSONException e) {
                return NativeMessage.newBuilder(this)
                        .setSuccess(false)
                        .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                        .setResultMessage("Value at " + PROPERTIES_KEY + " cannot get string : " + e.getMessage())
                        .build();
            }
        }

        UserIdProvider.setOptionalPolicies(optionalPolicies);

        return NativeMessage.newBuilder(this).build();
    }
}
