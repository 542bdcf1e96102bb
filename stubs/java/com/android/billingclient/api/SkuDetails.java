/*
 * Stand-in for the Google Play Billing Library 1.x (com.android.billingclient.api), which no
 * reachable registry serves: the details of one product, read from the store's JSON.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads "productId", "type" and "price" from the JSON the store sends for a product.
 */
public class SkuDetails {

    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getType() {
        return parsedJson.optString("type");
    }

    /**
     * The formatted price with its currency, for example "€2.99".
     */
    public String getPrice() {
        return parsedJson.optString("price");
    }
}
