/*
 * Plays Unity's host: sets UnityPlayer.currentActivity, starts a BillingServer, and sends JSON
 * requests through UnityPlugin.request. Core setup runs first (initialize, user id, debug mode,
 * policies), then iap initialize with OnPurchaseUpdated as the update method, then products, a
 * purchase and both purchase queries. Nothing is asserted; the output is the printed requests and
 * replies.
 */
package com.pridalio.android.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.unity.core.UnityPlugin;
import com.pridalio.stub.BillingServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part: sends a request for every plugin action through the entry, as Unity's C#
 * side does, and prints each request, reply and UnitySendMessage:
 * {@code mvn -q test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Gives each request a distinct transactionId: unity-1, unity-2 and so on.
     */
    private int transactions;

    @Test
    public void run() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingServer server = BillingServer.start();
        // The same base-URL property that GoogleIapTest uses; it is cleared in the finally block
        // so that later tests are not pointed at a stopped server.
        System.setProperty("pridalio.iap.baseUrl", server.getBaseUrl());
        try {
            send("toast://core/initialize", null, null, 0);
            send("toast://core/setUserId", new JSONObject().put("userId", "unity-player-1"), null, 0);
            send("toast://core/getUserId", null, null, 0);
            send("toast://core/setDebugMode", new JSONObject().put("debugMode", true), null, 0);
            send("toast://core/isDebugMode", null, null, 0);
            send("toast://core/setOptionalPolicies",
                    new JSONObject().put("properties", new JSONArray().put("analytics").put("push")), null, 0);
            send("toast://iap/initialize", new JSONObject()
                    .put("appKey", "pridalio-demo-app-key")
                    .put("storeCode", "GG")
                    .put("serviceZone", "REAL")
                    .put("updatePurchase", "OnPurchaseUpdated"), null, 0);
            // The last argument is how many UnitySendMessage calls to wait for; with 0, send
            // returns right after the synchronous reply.
            send("toast://iap/products", null, "OnProducts", 1);
            // The Play billing stand-in answers unpaid: the purchase ends as canceled by the user.
            send("toast://iap/purchase", new JSONObject().put("productId", "gem_100"), null, 1);
            send("toast://iap/purchases/consumable", null, "OnConsumablePurchases", 1);
            send("toast://iap/purchases/activated", null, "OnActivatedPurchases", 1);
        } finally {
            System.clearProperty("pridalio.iap.baseUrl");
            server.stop();
        }
    }

    /** Sends one request and idles the main looper until the expected UnitySendMessage calls arrive. */
    private void send(String uri, JSONObject payload, String callbackMethod, int messages) throws Exception {
        JSONObject header = new JSONObject().put("uri", uri).put("transactionId", "unity-" + (++transactions));
        if (callbackMethod != null) {
            header.put("callback", new JSONObject().put("objectName", "IapManager").put("methodName", callbackMethod));
        }
        // putOpt skips a null payload, so requests without one carry only the header.
        String request = new JSONObject().put("header", header).putOpt("payload", payload).toString();
        int sent = UnityPlayer.sentMessages.size();
        System.out.println("\nRequest: " + request);
        System.out.println("Reply:   " + UnityPlugin.request(request));

        long deadline = System.currentTimeMillis() + 10_000;
        // Gives up without failing after 10 seconds, so a message that never arrives is simply not
        // printed.
        while (UnityPlayer.sentMessages.size() < sent + messages && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
