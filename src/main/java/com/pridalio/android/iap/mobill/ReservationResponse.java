/*
 * Reservation reply that reuses MobillResponse's parsing and accessors and adds no behaviour of
 * its own.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

public class ReservationResponse extends MobillResponse {

    ReservationResponse(@NonNull String rawJson) throws JSONException {
        super(rawJson);
    }

}
