/*
 * Parses the active-purchase reply, turning each object in its result array into a Purchase.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class ActivePurchasesResponse extends MobillResponse {
    ActivePurchasesResponse(@NonNull String json) throws JSONException {
        super(json);
    }

    @NonNull
    List<Purchase> getPurchases() throws JSONException {
        // A missing or non-array result, or a non-object element, throws JSONException; an empty
        // array yields an empty list.
        JSONArray purchases = getBody().getJSONArray("result");
        List<Purchase> list = new ArrayList<>();
        for (int i = 0; i < purchases.length(); i++) {
            list.add(new Purchase(purchases.getJSONObject(i)));
        }

        return list;
    }
}
