package com.pridalio.android.unity.core;

import static com.pridalio.android.iap.GoogleIapTest.APP_KEY;
import static com.pridalio.android.iap.GoogleIapTest.BASE_URL_PROPERTY;
import static com.pridalio.android.iap.GoogleIapTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.pridalio.android.UserIdProvider;
import com.pridalio.stub.BillingServer;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {

    /**
     * Static counter behind the transaction ids. Because it is static, an id is never reused
     * within one test run, so an earlier test's messages can never match a later test's
     * transaction, even if those messages are still listed.
     */
    private static int transactions;

    private BillingServer server;

    @Before
    public void setUp() throws Exception {
        server = BillingServer.start();
        // Set before any request so that the IAP calls made by the tests go to this server's
        // loopback address.
        System.setProperty(BASE_URL_PROPERTY, server.getBaseUrl());
        // Core initialize needs this activity: with currentActivity null it answers 1003, as
        // coreInitializeNeedsTheUnityActivity shows.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(send("toast://core/initialize", null, null).getJSONObject("header").getBoolean("isSuccessful"));
        // Clears any user id left by an earlier test, since the tests set "alice" through static
        // state.
        UserIdProvider.setUserId(null);
    }

    @After
    public void tearDown() {
        // Undoes debugModeIsSetAndRead, which leaves the static debug mode on.
        UserIdProvider.setDebugMode(false);
        System.clearProperty(BASE_URL_PROPERTY);
        server.stop();
    }

    /**
     * Gives the id of the most recent send, for example "t3" after three sends. It must be read
     * right after the send it is meant to name, before any other send moves the counter.
     */
    private static String lastTransaction() {
        return "t" + transactions;
    }

    /** Sends a request through the entry as Unity does and returns the reply. */
    private static JSONObject send(String uri, JSONObject payload, String callbackMethod) throws Exception {
        // Uses a pre-increment, so the first request of the run gets "t1".
        JSONObject header = new JSONObject().put("uri", uri).put("transactionId", "t" + (++transactions));
        if (callbackMethod != null) {
            // Only the method name is matched later by messages(); the object name "Shop" is never
            // checked.
            header.put("callback", new JSONObject().put("objectName", "Shop").put("methodName", callbackMethod));
        }
        // putOpt leaves out a null payload, so the request then carries only a header; the tests
        // send a missing payload this way.
        JSONObject reply = new JSONObject(UnityPlugin.request(new JSONObject().put("header", header)
                .putOpt("payload", payload).toString()));
        // Every reply, including a failed one, must echo the request's uri.
        assertEquals(uri, reply.getJSONObject("header").getString("uri"));
        return reply;
    }

    private static int code(JSONObject message) throws Exception {
        return message.getJSONObject("header").getInt("resultCode");
    }

    /** Waits for the messages sent to a method for a transaction. */
    private static List<JSONObject> messages(String method, String transactionId, int count) throws Exception {
        List<String> found = new ArrayList<>();
        await(() -> {
            found.clear();
            synchronized (UnityPlayer.sentMessages) {
                for (String[] sent : UnityPlayer.sentMessages) {
                    // The match is on the raw text and includes the closing quote, so id "t1" does
                    // not match a message for "t12".
                    if (sent[1].equals(method) && sent[2].contains("\"transactionId\":\"" + transactionId + "\"")) {
                        found.add(sent[2]);
                    }
                }
            }
            return found.size() >= count;
        });
        List<JSONObject> messages = new ArrayList<>();
        for (String message : found) {
            messages.add(new JSONObject(message));
        }
        return messages;
    }

    private String initializeIap(String storeCode) throws Exception {
        JSONObject reply = send("toast://iap/initialize", new JSONObject().put("appKey", APP_KEY)
                .put("storeCode", storeCode).put("serviceZone", "REAL").put("updatePurchase", "OnPurchaseUpdated"), null);
        // Success is asserted only for "GG". For other store codes the reply text is returned so
        // the caller can inspect the failure.
        if (storeCode.equals("GG")) {
            assertTrue(reply.toString(), reply.getJSONObject("header").getBoolean("isSuccessful"));
        }
        return reply.toString();
    }

    @Test
    public void coreInitializeNeedsTheUnityActivity() throws Exception {
        UnityPlayer.currentActivity = null;
        assertEquals(1003, code(send("toast://core/initialize", null, null)));
        // With no activity even an IAP request is refused with 1003.
        assertEquals(1003, code(send("toast://iap/purchase", new JSONObject().put("productId", "gem_100"), null)));
    }

    @Test
    public void userIdIsSetAndRead() throws Exception {
        assertEquals(0, code(send("toast://core/setUserId", new JSONObject().put("userId", "alice"), null)));
        JSONObject reply = send("toast://core/getUserId", null, null);
        assertEquals("alice", reply.getJSONObject("payload").getString("userId"));

        // A missing payload and a payload without the userId key both give 1001, and neither
        // changes the stored "alice".
        assertEquals(1001, code(send("toast://core/setUserId", null, null)));
        assertEquals(1001, code(send("toast://core/setUserId", new JSONObject().put("id", "bob"), null)));
        assertEquals("alice", UserIdProvider.getUserId());
    }

    @Test
    public void debugModeIsSetAndRead() throws Exception {
        assertEquals(0, code(send("toast://core/setDebugMode", new JSONObject().put("debugMode", true), null)));
        assertTrue(send("toast://core/isDebugMode", null, null).getJSONObject("payload").getBoolean("debugMode"));
        assertEquals(1001, code(send("toast://core/setDebugMode", null, null)));
    }

    @Test
    public void optionalPoliciesMustBeAnArray() throws Exception {
        assertEquals(0, code(send("toast://core/setOptionalPolicies",
                new JSONObject().put("properties", new JSONArray().put("ads").put("push")), null)));
        // A string where an array is expected gives 1001 and a specific message; an empty payload
        // also gives 1001.
        JSONObject reply = send("toast://core/setOptionalPolicies", new JSONObject().put("properties", "ads"), null);
        assertEquals(1001, code(reply));
        assertEquals("properties must be array", reply.getJSONObject("header").getString("resultMessage"));
        assertEquals(1001, code(send("toast://core/setOptionalPolicies", new JSONObject(), null)));
    }

    @Test
    public void iapInitializeReportsMissingParametersAndUnsupportedStores() throws Exception {
        // An appKey without a storeCode is refused with 1001 before any store is tried.
        assertEquals(1001, code(send("toast://iap/initialize", new JSONObject().put("appKey", APP_KEY), null)));
        // Unity calls from its own thread: the initialize runs on the UI thread and its error comes back.
        String[] answer = new String[1];
        new Thread(() -> {
            try {
                // The reply text, or the exception text if the call throws, is stored in the
                // one-slot array so the test thread can read it once await sees it is no longer
                // null.
                answer[0] = initializeIap("XX");
            } catch (Exception e) {
                answer[0] = e.toString();
            }
        }).start();
        await(() -> answer[0] != null);
        JSONObject reply = new JSONObject(answer[0]);
        // An unsupported store code fails with 50000, and the message ends with the quoted code.
        assertEquals(50000, code(reply));
        assertTrue(reply.toString(), reply.getJSONObject("header").getString("resultMessage")
                .endsWith(" : \"XX\" is not supported store code."));

        // The failed initialize left no service: products answer with the initialize error.
        assertEquals(50000, code(send("toast://iap/products", null, "OnProducts")));
    }

    @Test
    public void productsReachTheCallback() throws Exception {
        initializeIap("GG");
        // Without a callback there is nowhere to send the product list, so the request is refused
        // with 1002. With a callback it is accepted with 0, and the list arrives later as a
        // message.
        assertEquals(1002, code(send("toast://iap/products", null, null)));
        assertEquals(0, code(send("toast://iap/products", null, "OnProducts")));

        JSONObject message = messages("OnProducts", lastTransaction(), 1).get(0);
        JSONObject payload = message.getJSONObject("payload");
        assertEquals(3, payload.getJSONArray("products").length());
        JSONObject gem = payload.getJSONArray("products").getJSONObject(0);
        assertEquals("gem_100", gem.getString("id"));
        // The numeric price is 1.2 and the display text is "$1.20", both for gem_100.
        assertEquals(1.2, gem.getDouble("price"), 0.001);
        assertEquals("$1.20", gem.getString("localizedPrice"));
        assertEquals(2, payload.getJSONArray("invalidProducts").length());
        assertEquals(false, payload.getJSONArray("invalidProducts").getJSONObject(0).getBoolean("isActive"));
    }

    @Test
    public void purchasesReachTheUpdateListenerAndTheQueries() throws Exception {
        initializeIap("GG");
        // Saved now because every later send advances the counter, while all purchase updates
        // carry this initialize's transaction.
        String initializeTransaction = lastTransaction();
        send("toast://core/setUserId", new JSONObject().put("userId", "alice"), null);
        // A purchase with no productId is refused with 1001.
        assertEquals(1001, code(send("toast://iap/purchase", new JSONObject(), null)));

        // The request is accepted, but BillingClient cancels any flow that approveNextPurchaseFlow
        // has not approved. So the first update carries 50007 instead of a purchase.
        assertEquals(0, code(send("toast://iap/purchase", new JSONObject().put("productId", "gem_100"), null)));
        List<JSONObject> updates = messages("OnPurchaseUpdated", initializeTransaction, 1);
        assertEquals(1, updates.size());
        assertEquals(50007, code(updates.get(0)));

        // Approval covers only the next flow, so it is given again before each paid purchase.
        BillingClient.approveNextPurchaseFlow();
        send("toast://iap/purchase", new JSONObject().put("productId", "gem_100"), null);
        updates = messages("OnPurchaseUpdated", initializeTransaction, 2);
        assertEquals(2, updates.size());
        JSONObject purchase = updates.get(1).getJSONObject("payload").getJSONObject("purchase");
        assertEquals("gem_100", purchase.getString("productId"));
        // The purchase carries the user id set through setUserId earlier in this test.
        assertEquals("alice", purchase.getString("userId"));

        BillingClient.approveNextPurchaseFlow();
        send("toast://iap/purchase", new JSONObject().put("productId", "premium_month"), null);
        // Waits for the third update, the subscription, so that it has been recorded before the
        // queries below run.
        messages("OnPurchaseUpdated", initializeTransaction, 3);

        assertEquals(1002, code(send("toast://iap/purchases/consumable", null, null)));
        send("toast://iap/purchases/consumable", null, "OnConsumable");
        JSONArray consumable = messages("OnConsumable", lastTransaction(), 1).get(0)
                .getJSONObject("payload").getJSONArray("purchases");
        assertEquals(1, consumable.length());
        // Only gem_100 is listed as consumable, and its paymentSeq matches the purchase update;
        // the subscription does not appear here.
        assertEquals(purchase.getString("paymentSeq"), consumable.getJSONObject(0).getString("paymentSeq"));

        send("toast://iap/purchases/activated", null, "OnActivated");
        JSONArray activated = messages("OnActivated", lastTransaction(), 1).get(0)
                .getJSONObject("payload").getJSONArray("purchases");
        assertEquals("premium_month", activated.getJSONObject(0).getString("productId"));
    }

    @Test
    public void unknownUrisAndUnreadableRequestsFail() throws Exception {
        assertEquals(1001, code(send("toast://iap/unknown", null, null)));
        // The request is not JSON, so send() cannot be used; the raw reply is parsed directly and
        // its uri is not checked.
        assertEquals(1001, code(new JSONObject(UnityPlugin.request("not json"))));
    }
}
