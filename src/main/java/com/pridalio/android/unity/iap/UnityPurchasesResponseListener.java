/*
 * Turns a purchases query result into one NativeMessage for the given action and sends it as a
 * string through the stored callback. On success each purchase is serialized with
 * IapPurchaseExtension into the "purchases" array. On failure the array stays empty and the
 * message carries the converted code and text.
 */
package com.pridalio.android.unity.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnitySendMessageCallback;

import java.util.List;

import org.json.JSONArray;

public class UnityPurchasesResponseListener implements IapService.PurchasesResponseListener {
    private UnityAction mAction;
    private UnitySendMessageCallback mCallback;

    public UnityPurchasesResponseListener(@NonNull UnityAction action, @NonNull UnitySendMessageCallback callback) {
        mAction = action;
        mCallback = callback;
    }

    @Override
    public void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases) {
        final JSONArray purchaseArray = new JSONArray();
        NativeMessage.Builder builder = NativeMessage.newBuilder(mAction)
                .put("purchases", purchaseArray);

        final UnityIapResult unityResult = UnityIapResultConverter.convert(result);
        if (result.isSuccess()) {
            // A successful result with a null list sends an empty array rather than a failure.
            if (null != purchases) {
                for (final IapPurchase purchase : purchases) {
                    purchaseArray.put(IapPurchaseExtension.toJsonObject(purchase));
                }
            }
        } else {
            builder = builder.setSuccess(false)
                    .setResultCode(unityResult.getCode())
                    .setResultMessage(unityResult.getMessage());
        }

        // Exactly one callback is sent per response, whether it succeeded or failed.
        mCallback.onCallback(builder.build().toString());
    }
}
