/*
 * Runs the ToastIap facade with store code GG end to end against a local BillingServer. setUp
 * starts the server, points the SDK at it through a system property, builds an Activity, clears
 * the user id, collects purchase updates into one list, and initializes ToastIap. Helpers start
 * purchases and queries and poll the main looper until the asynchronous answers arrive. Some
 * results are also checked directly against the server through MobillClient and against the store
 * through BillingClientWrapper.
 */
package com.pridalio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.pridalio.android.UserIdProvider;
import com.pridalio.android.iap.google.billing.BillingClientWrapper;
import com.pridalio.android.iap.google.legacy.LegacyPurchaseDatabase;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.Purchase;
import com.pridalio.stub.BillingServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleIapTest {

    /**
     * MobillClientTest expects a different key to fail with code 1100.
     */
    public static final String APP_KEY = "pridalio-demo-app-key";
    /**
     * Set to the URL of each test's new server in setUp and cleared in tearDown.
     */
    public static final String BASE_URL_PROPERTY = "pridalio.iap.baseUrl";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every update given to the purchases listener is appended here; purchase() finds its own
     * result by the growth past the earlier size.
     */
    private final List<IapResultWithPurchase> updates = new ArrayList<>();
    private BillingServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = BillingServer.start();
        System.setProperty(BASE_URL_PROPERTY, server.getBaseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserIdProvider.initialize(app);
        // UserIdProvider state is static, so an id left by an earlier test is cleared; tests that
        // need a user set one themselves.
        UserIdProvider.setUserId(null);
        ToastIap.addPurchasesListener(updates::addAll);
        ToastIap.initialize(ToastIapConfiguration.builder(activity).setAppKey(APP_KEY).setStoreCode("GG").build());
    }

    @After
    public void tearDown() {
        UserIdProvider.setDebugMode(false);
        System.clearProperty(BASE_URL_PROPERTY);
        server.stop();
    }

    /**
     * Polls the condition and idles the main looper between checks so that posted callbacks run;
     * the 5 ms sleep lets other threads progress. Fails after 10 seconds.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Returns the single update that one purchase request produces. When approved is true,
     * approveNextPurchaseFlow lets the next flow complete as paid; otherwise the flow ends unpaid,
     * which is code 1.
     */
    private IapResultWithPurchase purchase(String productId, boolean approved) throws InterruptedException {
        if (approved) {
            BillingClient.approveNextPurchaseFlow();
        }
        int before = updates.size();
        ToastIap.requestPurchase(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        await(() -> updates.size() > before);
        assertEquals(before + 1, updates.size());
        return updates.get(before);
    }

    /**
     * The listener stores the result first and then the purchases, so index 0 is the IapResult and
     * index 1 is the list; history selects queryPurchaseHistory over queryPurchases.
     */
    private List<Object> query(boolean history) throws InterruptedException {
        List<Object> answer = new ArrayList<>();
        IapService.PurchasesResponseListener listener = (result, purchases) -> {
            answer.add(result);
            answer.add(purchases);
        };
        if (history) {
            ToastIap.queryPurchaseHistory(activity, listener);
        } else {
            ToastIap.queryPurchases(activity, listener);
        }
        await(() -> !answer.isEmpty());
        return answer;
    }

    @SuppressWarnings("unchecked")
    private List<IapPurchase> purchases(boolean history) throws InterruptedException {
        List<Object> answer = query(history);
        assertTrue(answer.get(0).toString(), ((IapResult) answer.get(0)).isSuccess());
        return (List<IapPurchase>) answer.get(1);
    }

    /**
     * Reads what the server has recorded for a user directly, without going through the SDK, using
     * the same app key and GG store code.
     */
    private static List<Purchase> serverPurchases(String userId) throws Exception {
        return new MobillClient.Builder().setAppKey(APP_KEY).setStoreCode("GG")
                .setPackageName("com.pridalio.android").build().getPurchases(userId);
    }

    /**
     * Counts the purchases of one type ("inapp" or "subs") that the billing client still holds;
     * both callbacks do nothing, and the query follows startConnection at once.
     */
    private int storePurchases(String billingType) throws Exception {
        BillingClientWrapper wrapper = new BillingClientWrapper(app, (code, purchases) -> { });
        wrapper.startConnection(code -> { });
        return wrapper.queryPurchases(billingType).size();
    }

    @Test
    public void unsupportedStoreCodesThrow() {
        // Store codes other than GG are rejected, and the message must name the code.
        for (String storeCode : new String[] {"XX", "ONESTORE"}) {
            try {
                ToastIap.initialize(ToastIapConfiguration.builder(activity).setAppKey(APP_KEY).setStoreCode(storeCode).build());
                fail(storeCode);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().contains(storeCode));
            }
        }
    }

    @Test
    public void productsComeWithStorePricesAndInvalidOnesApart() throws Exception {
        // Debug mode is on and the log is cleared, so the AuditLogger search below sees only this
        // query's lines.
        UserIdProvider.setDebugMode(true);
        ShadowLog.clear();
        List<Object> answer = new ArrayList<>();
        ToastIap.queryProducts(activity, (result, details, invalid) -> {
            answer.add(result);
            answer.add(details);
            answer.add(invalid);
        });
        await(() -> !answer.isEmpty());

        assertTrue(((IapResult) answer.get(0)).isSuccess());
        List<String> valid = new ArrayList<>();
        for (Object item : (List<?>) answer.get(1)) {
            IapProductDetails details = (IapProductDetails) item;
            valid.add(details.getProductId() + " " + details.getPrice() + " " + details.getPriceCurrencyCode()
                    + " " + details.getLocalizedPrice());
        }
        // Valid products carry the store's price, currency and localized string; for gem_100 the
        // float price prints as 1.2 and the localized one as $1.20.
        assertEquals("[gem_100 1.2 USD $1.20, gem_550 4.99 USD $4.99, premium_month 2.99 USD $2.99]", valid.toString());
        List<String> invalid = new ArrayList<>();
        for (Object item : (List<?>) answer.get(2)) {
            invalid.add(((IapProduct) item).getProductId());
        }
        // Invalid products come back separately as bare IapProduct ids; starter_pack is the
        // product that MobillClientTest shows as not in use.
        assertEquals("[starter_pack, event_coupon]", invalid.toString());

        boolean audited = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AuditLogger")) {
            // Any one line is enough, but it must carry both the action and the GG store code as
            // JSON fields.
            audited |= item.msg.contains("\"action\":\"QUERY_PRODUCTS\"") && item.msg.contains("\"storeCode\":\"GG\"");
        }
        assertTrue(audited);
    }

    @Test
    public void anUnpaidPurchaseIsCanceledByTheUser() throws Exception {
        UserIdProvider.setUserId("alice");
        assertEquals(1, purchase("gem_100", false).getCode());
    }

    @Test
    public void anApprovedPurchaseIsVerifiedCompletedConsumedAndListed() throws Exception {
        UserIdProvider.setUserId("alice");
        IapResultWithPurchase gem = purchase("gem_100", true);
        assertTrue(gem.toString(), gem.isSuccess());
        assertEquals("gem_100", gem.getPurchase().getProductId());
        assertEquals("alice", gem.getPurchase().getUserId());
        assertEquals(1.2f, gem.getPurchase().getPrice(), 0.001f);
        // No inapp purchase is left at the store, so the consumable was consumed after
        // verification; the subscription below is still held.
        assertEquals(0, storePurchases("inapp"));

        IapResultWithPurchase premium = purchase("premium_month", true);
        assertTrue(premium.toString(), premium.isSuccess());
        assertEquals(1, storePurchases("subs"));

        List<IapPurchase> consumable = purchases(false);
        assertEquals(1, consumable.size());
        // The consumable query returns the gem, matched by payment sequence; the subscription
        // appears only in the history query.
        assertEquals(gem.getPurchase().getPaymentSequence(), consumable.get(0).getPaymentSequence());
        List<IapPurchase> activated = purchases(true);
        assertEquals(1, activated.size());
        assertEquals("premium_month", activated.get(0).getProductId());
    }

    @Test
    public void queriesWithoutAUserAreCodeNine() throws Exception {
        // With no user id set, both queries and even an approved purchase return code 9.
        assertEquals(9, ((IapResult) query(false).get(0)).getCode());
        assertEquals(9, ((IapResult) query(true).get(0)).getCode());
        assertEquals(9, purchase("gem_100", true).getCode());
    }

    @Test
    public void aSubscriptionOwnedByAnotherUserIsCodeSeven() throws Exception {
        UserIdProvider.setUserId("alice");
        assertTrue(purchase("premium_month", true).isSuccess());
        UserIdProvider.setUserId("bob");
        // bob buys the subscription that alice already owns: the result is code 7, and the message
        // names alice.
        IapResultWithPurchase result = purchase("premium_month", true);
        assertEquals(7, result.getCode());
        assertTrue(result.getMessage().contains("alice"));
    }

    @Test
    public void aNewUserIdReprocessesStoreAndLegacyPurchases() throws Exception {
        UserIdProvider.setUserId("alice");
        List<Object> products = new ArrayList<>();
        ToastIap.queryProducts(activity, (result, details, invalid) -> products.add(result));
        await(() -> !products.isEmpty());

        // The server is down while alice pays: the store keeps the purchase unconsumed.
        server.stop();
        IapResultWithPurchase failed = purchase("gem_100", true);
        // Verification fails with code 102 while the server is down, and the unconsumed purchase
        // stays at the store.
        assertEquals(102, failed.getCode());
        assertEquals(1, storePurchases("inapp"));

        // An older SDK left carol's purchase in its database.
        String payload = Base64.encodeToString(new JSONObject().put("priceAmountMicros", 4990000)
                .put("priceCurrencyCode", "USD").put("userId", "carol").toString().getBytes(), Base64.NO_WRAP);
        String data = new JSONObject().put("orderId", "GPA.legacy-1").put("productId", "gem_550")
                .put("purchaseToken", "legacy-token").put("developerPayload", payload).toString();
        SQLiteDatabase db = new LegacyPurchaseDatabase(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("purchase_data", data);
        row.put("data_signature", "legacy-signature");
        db.insert("purchases", null, row);

        // The new server has a new URL, so the property is set again before the retry.
        server = BillingServer.start();
        System.setProperty(BASE_URL_PROPERTY, server.getBaseUrl());
        // The change of user id starts the reprocessing; idling runs the work that was posted.
        UserIdProvider.setUserId("bob");
        shadowOf(Looper.getMainLooper()).idle();
        // bob has no purchases, because reprocessed purchases go to the user recorded with each of
        // them, not to the current user.
        assertEquals(0, purchases(false).size());

        // alice's store purchase and carol's legacy purchase are now on the server, the store
        // purchase has been consumed, and the legacy table is empty.
        assertEquals("gem_100", serverPurchases("alice").get(0).getProductId());
        assertEquals("gem_550", serverPurchases("carol").get(0).getProductId());
        assertEquals(0, storePurchases("inapp"));
        assertEquals(0, new LegacyPurchaseDatabase(app).getRecords().size());
    }
}
