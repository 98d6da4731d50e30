package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the ONE store in-app billing client (its SDK is served by no registry). It connects
 * and reports billing supported, but no store takes a payment here: a purchase flow ends with no
 * purchase (launchPurchaseFlowAsync returns false, which InAppPay reports as "결제 취소"), unless a
 * test has called setNextPurchase. Then the flow ends in a purchase of the asked product carrying
 * the flow's payload, signed with the test's signature (the stand-in holds no store key to sign
 * with). Listeners are called on the main thread.
 */
public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    private static String nextPurchaseSignature;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PurchaseClient(Context context, String publicKey) {
    }

    /** Test hook: lets the next purchase flow end in a purchase carrying this signature. */
    public static void setNextPurchase(String signature) {
        nextPurchaseSignature = signature;
    }

    /** The store app counts as installed and current: there is nothing to install. */
    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    public void connect(ServiceConnectionListener listener) {
        mainHandler.post(listener::onConnected);
    }

    public void terminate() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        mainHandler.post(listener::onSuccess);
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        mainHandler.post(listener::onSuccess);
    }

    public boolean launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
            String productName, String productType, String developerPayload, String gameUserId,
            boolean promotionApplicable, final PurchaseFlowListener listener) {
        String signature = nextPurchaseSignature;
        nextPurchaseSignature = null;
        if (signature == null) {
            return false;
        }
        Map<String, Object> purchase = new HashMap<>();
        purchase.put("orderId", UUID.randomUUID().toString());
        purchase.put("purchaseId", UUID.randomUUID().toString());
        purchase.put("packageName", activity.getPackageName());
        purchase.put("productId", productId);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("recurringState", IapEnum.ProductType.AUTO.getType().equals(productType) ? 0 : -1);
        purchase.put("developerPayload", developerPayload);
        final PurchaseData data = new PurchaseData(new JSONObject(purchase), signature);
        mainHandler.post(() -> listener.onSuccess(data));
        return true;
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        mainHandler.post(() -> listener.onSuccess(purchaseData));
    }

    /** The stand-in opens no store screen, so no activity result carries a purchase of its own. */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }
}
