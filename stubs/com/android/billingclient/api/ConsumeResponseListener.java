/*
 * Stand-in for the Google Play billing library (com.android.billingclient), which no reachable
 * registry serves: only the members that com.pridalio.android.iap.google.billing calls.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
