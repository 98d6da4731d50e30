package com.onestore.iap.api;

import org.json.JSONObject;

/**
 * Part of the ONE store billing stand-in (see PurchaseClient): a purchase as the store reports it,
 * its JSON text and the store's signature of that text.
 */
public class PurchaseData {

    private final JSONObject json;

    private final String signature;

    public PurchaseData(JSONObject json, String signature) {
        this.json = json;
        this.signature = signature;
    }

    public String getPurchaseData() {
        return json.toString();
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public int getRecurringState() {
        return json.optInt("recurringState");
    }
}
