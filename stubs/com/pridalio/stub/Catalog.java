/*
 * Stand-in: the product catalog of the billing-server stand-in (BillingServer) and of the Play
 * billing stand-in (com.android.billingclient.api), read from a JSON data file (stubs/catalog.json
 * by default).
 */
package com.pridalio.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalog {

    /** The catalog file that the stand-ins read unless told otherwise. */
    public static final Path DEFAULT_PATH = Paths.get("stubs", "catalog.json");

    private final JSONObject json;

    private Catalog(JSONObject json) {
        this.json = json;
    }

    public static Catalog load(Path path) {
        try {
            return new Catalog(new JSONObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the catalog " + path + ": " + e, e);
        }
    }

    public static Catalog load() {
        return load(DEFAULT_PATH);
    }

    public String getAppKey() {
        return json.optString("appKey");
    }

    public String getAppId() {
        return json.optString("appId");
    }

    public String getAppUsingStatus() {
        return json.optString("appUsingStatus");
    }

    /** The products, each with productId, productSeq, productType, productName, usingStatus and the optional store price. */
    public JSONArray getProducts() {
        return json.optJSONArray("products");
    }

    /** Returns the product with the given id, or null. */
    public JSONObject findProduct(String productId) {
        JSONArray products = getProducts();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product.optString("productId").equals(productId)) {
                return product;
            }
        }
        return null;
    }

    /** The Play billing type of a catalog product type. */
    public static String billingType(String productType) {
        return "AUTO_RENEWABLE".equals(productType) ? "subs" : "inapp";
    }
}
