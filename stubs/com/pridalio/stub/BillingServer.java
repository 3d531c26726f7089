/*
 * Stand-in: the billing server that com.pridalio.android.iap.mobill talks to. A plain HTTP server
 * on loopback (a free port) that serves the product list from the catalog data file and keeps the
 * purchases it verified in memory. Point the SDK at it with the system property
 * "pridalio.iap.baseUrl" set to getBaseUrl().
 */
package com.pridalio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingServer {

    static final int INVALID_PARAMETER = 9;
    static final int INVALID_APP_KEY = 1100;
    static final int INVALID_RECEIPT = 1106;
    static final int ALREADY_COMPLETED = 5024;

    private final Catalog catalog;
    private final HttpServer server;
    private final List<JSONObject> purchases = new ArrayList<>();
    private long nextPaymentSeq = 2024000001L;

    private BillingServer(Catalog catalog) throws IOException {
        this.catalog = catalog;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port, serving the given catalog file. */
    public static BillingServer start(Path catalogPath) throws IOException {
        BillingServer billingServer = new BillingServer(Catalog.load(catalogPath));
        billingServer.server.start();
        return billingServer;
    }

    public static BillingServer start() throws IOException {
        return start(Catalog.DEFAULT_PATH);
    }

    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            reply = route(exchange);
        } catch (JSONException e) {
            reply = failure(INVALID_PARAMETER, "Invalid request: " + e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(HttpExchange exchange) throws IOException, JSONException {
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/");
        String method = exchange.getRequestMethod();
        if (!catalog.getAppKey().equals(exchange.getRequestHeaders().getFirst("X-NHN-TCIAP-AppKey"))) {
            return failure(INVALID_APP_KEY, "Invalid app key.");
        }
        if (method.equals("GET") && path.length == 4 && path[1].equals("product") && path[2].equals("list")) {
            return productList(exchange.getRequestURI().getQuery());
        }
        if (!method.equals("POST")) {
            return failure(INVALID_PARAMETER, "Unknown request: " + method + " " + exchange.getRequestURI());
        }
        JSONObject body = new JSONObject(readBody(exchange.getRequestBody()));
        String route = String.join("/", path);
        synchronized (purchases) {
            if (route.equals("v1/change")) {
                return change(body);
            } else if (route.equals("v1/sdk/consumable")) {
                return userPurchases(body.getString("userKey"), "CONSUMABLE", body.getString("marketId"));
            } else if (route.equals("v1/payment/activePurchaseList")) {
                return userPurchases(body.getString("userKey"), "AUTO_RENEWABLE", null);
            } else if (path.length == 3 && (path[1].equals("payment") || path[1].equals("verify"))) {
                return verify(path[2], body);
            }
        }
        return failure(INVALID_PARAMETER, "Unknown request: " + method + " " + exchange.getRequestURI());
    }

    private JSONObject productList(String query) throws JSONException {
        boolean inUseOnly = "target=USE".equals(query);
        JSONArray products = catalog.getProducts();
        JSONArray productList = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (inUseOnly && !"USE".equals(product.optString("usingStatus"))) {
                continue;
            }
            productList.put(new JSONObject()
                    .put("productId", product.getString("productId"))
                    .put("productSeq", product.getString("productSeq"))
                    .put("productType", product.getString("productType"))
                    .put("productName", product.optString("productName"))
                    .put("usingStatus", product.optString("usingStatus")));
        }
        return success(new JSONObject()
                .put("appId", catalog.getAppId())
                .put("appUsingStatus", catalog.getAppUsingStatus())
                .put("productList", productList));
    }

    private JSONObject verify(String marketId, JSONObject body) throws JSONException {
        JSONObject receipt;
        try {
            receipt = new JSONObject(body.optString("receipt"));
        } catch (JSONException e) {
            return failure(INVALID_RECEIPT, "The receipt is not JSON.");
        }
        JSONObject product = catalog.findProduct(receipt.optString("productId"));
        if (product == null) {
            return failure(INVALID_RECEIPT, "The receipt names no product of this app.");
        }
        String orderId = receipt.optString("orderId");
        for (JSONObject purchase : purchases) {
            if (purchase.getString("paymentId").equals(orderId)) {
                return failure(INVALID_RECEIPT, "The order was verified before.");
            }
        }

        long purchaseTime = receipt.optLong("purchaseTime", System.currentTimeMillis());
        long expiryTime = 0;
        String period = product.optJSONObject("store") != null
                ? product.getJSONObject("store").optString("subscriptionPeriod") : "";
        if (!period.isEmpty()) {
            expiryTime = Instant.ofEpochMilli(purchaseTime).atZone(ZoneOffset.UTC)
                    .plus(Period.parse(period)).toInstant().toEpochMilli();
        }
        JSONObject purchase = new JSONObject()
                .put("paymentSeq", String.valueOf(nextPaymentSeq++))
                .put("paymentId", orderId)
                .put("originalPaymentId", orderId)
                .put("productId", product.getString("productId"))
                .put("productType", product.getString("productType"))
                .put("userId", body.getString("userKey"))
                .put("price", body.optDouble("price", 0))
                .put("currency", body.optString("currency"))
                .put("accessToken", UUID.randomUUID().toString())
                .put("purchaseTimeMillis", purchaseTime)
                .put("expiryTimeMillis", expiryTime)
                .put("marketId", marketId)
                .put("status", "RESERVED");
        purchases.add(purchase);
        return success(publicView(purchase));
    }

    private JSONObject change(JSONObject body) throws JSONException {
        for (JSONObject purchase : purchases) {
            if (purchase.getString("paymentSeq").equals(body.optString("paymentSeq"))
                    && purchase.getString("accessToken").equals(body.optString("accessToken"))) {
                if (purchase.getString("status").equals("VERIFY_COMPLETED")) {
                    return failure(ALREADY_COMPLETED, "The purchase is already completed.");
                }
                purchase.put("status", body.getString("status"));
                return success(null);
            }
        }
        return failure(INVALID_PARAMETER, "No purchase has this payment sequence and access token.");
    }

    private JSONObject userPurchases(String userKey, String productType, String marketId) throws JSONException {
        long now = System.currentTimeMillis();
        JSONArray result = new JSONArray();
        for (JSONObject purchase : purchases) {
            if (purchase.getString("userId").equals(userKey)
                    && purchase.getString("productType").equals(productType)
                    && purchase.getString("status").equals("VERIFY_COMPLETED")
                    && (marketId == null || purchase.getString("marketId").equals(marketId))
                    && (!productType.equals("AUTO_RENEWABLE") || purchase.getLong("expiryTimeMillis") > now)) {
                result.put(publicView(purchase));
            }
        }
        return success(result);
    }

    private static JSONObject publicView(JSONObject purchase) throws JSONException {
        JSONObject view = new JSONObject(purchase.toString());
        view.remove("marketId");
        view.remove("status");
        return view;
    }

    private static JSONObject success(Object result) throws JSONException {
        return new JSONObject()
                .put("header", new JSONObject()
                        .put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS"))
                .putOpt("result", result);
    }

    private static JSONObject failure(int code, String message) {
        try {
            return new JSONObject().put("header", new JSONObject()
                    .put("isSuccessful", false).put("resultCode", code).put("resultMessage", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}
