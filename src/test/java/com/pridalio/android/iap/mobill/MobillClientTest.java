/*
 * Calls MobillClient directly against a local BillingServer, with no SDK layers in between. Each
 * test starts a server and points UrlBuilder's base-URL property at it. Helpers build clients,
 * build PurchaseRequests from a JSON receipt, and mark a purchase VERIFY_COMPLETED. Failures are
 * checked by the numeric code in MobillException's result.
 */
package com.pridalio.android.iap.mobill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridalio.stub.BillingServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobillClientTest {

    private static final String APP_KEY = "pridalio-demo-app-key";

    private BillingServer server;

    @Before
    public void startServer() throws IOException {
        server = BillingServer.start();
        // Every client in these tests reaches the server through this property.
        System.setProperty(UrlBuilder.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(UrlBuilder.BASE_URL_PROPERTY);
        server.stop();
    }

    private static MobillClient client(String appKey, String packageName) {
        return new MobillClient.Builder()
                .setAppKey(appKey)
                .setStoreCode("GG")
                .setPackageName(packageName)
                .build();
    }

    /**
     * The receipt carries the order id, the product id and the current time; reusing an order id
     * is rejected with code 1106 below.
     */
    private static PurchaseRequest purchaseRequest(String orderId, String productId, String userId) throws Exception {
        String receipt = new JSONObject()
                .put("orderId", orderId)
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .toString();
        return PurchaseRequest.builder()
                .setProductId(productId)
                .setPurchaseData(receipt)
                .setDataSignature("signature")
                .setPrice(1.2f)
                .setCurrency("USD")
                .setUserId(userId)
                .setCountryCode("US")
                .build();
    }

    /**
     * Completing needs both the payment sequence and the access token that requestPurchase
     * returned.
     */
    private static void complete(MobillClient client, Purchase purchase) throws MobillException {
        client.changePaymentStatus(PaymentChangeParams.builder()
                .setPaymentSequence(purchase.getPaymentSeq())
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .build());
    }

    @Test
    public void productsComeFromTheCatalog() throws Exception {
        List<String> ids = new ArrayList<>();
        for (ProductDetails product : client(APP_KEY, "com.pridalio.android").getProductDetails(false)) {
            ids.add(product.getProductId() + ":" + product.getProductType() + ":" + product.isInUse());
        }
        // Five catalog products with in-use flags; passing true returns four, one fewer than the
        // five returned for false.
        assertEquals(5, ids.size());
        assertTrue(ids.contains("gem_100:CONSUMABLE:true"));
        assertTrue(ids.contains("premium_month:AUTO_RENEWABLE:true"));
        assertTrue(ids.contains("starter_pack:CONSUMABLE:false"));
        assertEquals(4, client(APP_KEY, "com.pridalio.android").getProductDetails(true).size());
    }

    @Test
    public void verifiedPurchasesAreCompletedOnceAndListedForTheirUser() throws Exception {
        MobillClient client = client(APP_KEY, "com.pridalio.android");
        Purchase gem = client.requestPurchase(purchaseRequest("GPA.1", "gem_100", "alice"));
        Purchase premium = client.requestPurchase(purchaseRequest("GPA.2", "premium_month", "alice"));
        assertEquals("gem_100", gem.getProductId());
        assertEquals("CONSUMABLE", gem.getProductType());
        assertEquals("alice", gem.getUserId());
        // The subscription gets an expiry after its purchase time.
        assertTrue(premium.getExpiryTimeMillis() > premium.getPurchaseTimeMillis());

        // Only completed purchases are listed.
        assertEquals(0, client.getPurchases("alice").size());
        complete(client, gem);
        complete(client, premium);

        // The consumable is listed by getPurchases and the subscription by getPurchaseHistory,
        // each only for the user who bought it.
        assertEquals(gem.getPaymentSeq(), client.getPurchases("alice").get(0).getPaymentSeq());
        assertEquals("premium_month", client.getPurchaseHistory("alice").get(0).getProductId());
        assertEquals(0, client.getPurchases("bob").size());
        assertEquals(0, client.getPurchaseHistory("bob").size());

        // Completing a second time gives 5024; reusing order GPA.1 or naming an unknown product
        // gives 1106.
        assertCode(5024, () -> complete(client, gem));
        assertCode(1106, () -> client.requestPurchase(purchaseRequest("GPA.1", "gem_100", "alice")));
        assertCode(1106, () -> client.requestPurchase(purchaseRequest("GPA.3", "unknown", "alice")));
    }

    @Test
    public void failedHeaderDisabledAppAndWrongPackageAreErrors() throws Exception {
        // A wrong app key fails with 1100, and a package the server does not know fails with 9.
        assertCode(1100, () -> client("wrong-key", "com.pridalio.android").getProductDetails(false));
        assertCode(9, () -> client(APP_KEY, "com.other.app").getProductDetails(false));

        // Copies the default catalog with appUsingStatus set to STOP and serves it from a second
        // server, which answers with code 8.
        Path catalog = Files.createTempFile("catalog", ".json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(com.pridalio.stub.Catalog.DEFAULT_PATH),
                StandardCharsets.UTF_8)).put("appUsingStatus", "STOP");
        Files.write(catalog, json.toString().getBytes(StandardCharsets.UTF_8));
        BillingServer disabled = BillingServer.start(catalog);
        try {
            System.setProperty(UrlBuilder.BASE_URL_PROPERTY, disabled.getBaseUrl());
            assertCode(8, () -> client(APP_KEY, "com.pridalio.android").getProductDetails(false));
        } finally {
            disabled.stop();
        }
    }

    @Test
    public void anUnreachableServerIsCodeOne() {
        // Stopping the server after its URL is set makes the request fail; it must surface as a
        // MobillException with code 1, not as a raw exception.
        System.setProperty(UrlBuilder.BASE_URL_PROPERTY, server.getBaseUrl());
        server.stop();
        assertCode(1, () -> client(APP_KEY, "com.pridalio.android").getPurchases("alice"));
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the call throws MobillException with the given code; a normal return fails,
     * and any other exception becomes an AssertionError with that exception as its cause.
     */
    private static void assertCode(int code, Call call) {
        try {
            call.run();
            fail("expected MobillException " + code);
        } catch (MobillException e) {
            assertEquals(e.toString(), code, e.getResult().getCode());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
