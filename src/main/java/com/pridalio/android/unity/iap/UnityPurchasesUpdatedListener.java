/*
 * Forwards purchase updates to Unity, sending one message per result through a
 * UnitySendMessageCallback aimed at the method name given at construction. Every message is built
 * with the fixed CALLBACK_URI and the stored transaction ID. Successes carry the serialized
 * purchase, and failures carry the converted code and text.
 */
package com.pridalio.android.unity.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResultWithPurchase;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.UnitySendMessageCallback;

import java.util.List;

public class UnityPurchasesUpdatedListener implements IapService.PurchasesUpdatedListener {
    private static final String CALLBACK_URI = "toast://iap/purchase/listener/update";
    private String mUpdatePurchaseMethodName;
    private String mTransactionId;

    public UnityPurchasesUpdatedListener(@NonNull String updatePurchaseMethodName, @NonNull String transactionId) {
        mUpdatePurchaseMethodName = updatePurchaseMethodName;
        mTransactionId = transactionId;
    }

    @Override
    public void onPurchasesUpdated(@NonNull List<IapResultWithPurchase> results) {
        // A new callback object is made for each update batch; an empty results list sends
        // nothing.
        final UnitySendMessageCallback callback = new UnitySendMessageCallback(mUpdatePurchaseMethodName);
        for (final IapResultWithPurchase result : results) {
            if (result.isSuccess()) {
                final IapPurchase purchase = result.getPurchase();
                // A successful result without a purchase is skipped silently, so Unity may receive
                // fewer messages than there are results.
                if (purchase == null) {
                    continue;
                }

                callback.onCallback(NativeMessage
                        .newBuilder(CALLBACK_URI, mTransactionId)
                        .put("purchase", IapPurchaseExtension.toJsonObject(purchase))
                        .build()
                        .toString());
            } else {
                // Failed results are converted one by one, so a single batch can mix success and
                // failure messages.
                final UnityIapResult unityResult = UnityIapResultConverter.convert(result);
                callback.onCallback(NativeMessage.newBuilder(CALLBACK_URI, mTransactionId)
                        .setSuccess(false)
                        .setResultCode(unityResult.getCode())
                        .setResultMessage(unityResult.getMessage())
                        .build()
                        .toString());
            }
        }
    }
}
