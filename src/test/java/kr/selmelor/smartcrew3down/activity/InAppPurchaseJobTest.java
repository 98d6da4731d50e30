/*
 * Drives the web page's iapPurchase call through WebTab and checks what reaches the server. When
 * no purchase has been queued, the user is shown an alert, and neither rslt.php nor consume.php
 * receives a request. When a purchase has been queued with PurchaseClient.setNextPurchase,
 * consume.php receives exactly one report and rslt.php receives none. host.server.received lists
 * the parameters of each request made to a path.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.onestore.iap.api.PurchaseClient;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.selmelor.smartcrew3down.Host;

/** J19: the page's iapPurchase runs the store's purchase flow (its stand-in); the payload and signature checks decide the report. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseJobTest {
    @Rule
    public Host host = new Host();

    @Test
    public void unpaidTheUserIsToldAndNothingIsReported() throws Throwable {
        host.login("alice", "alice123");
        WebTab web = new WebTab();
        // The arguments are a product id, a kind and an order value. The order value comes back in
        // the consume report as pVal.
        web.call("iapPurchase", "point_1000", "inapp", "web-order-7");
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("결제 취소", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(List.of(), host.server.received("rslt.php"));
        assertEquals(List.of(), host.server.received("consume.php"));
    }

    @Test
    public void aSignedPurchaseIsRefusedWithoutTheLicenceKeyAndReportedToConsume() throws Throwable {
        host.login("alice", "alice123");
        WebTab web = new WebTab();
        // Queues the signed data that the next purchase hands back to the app.
        PurchaseClient.setNextPurchase("c2lnbmVkIGJ5IG5vIGtleQ==");
        web.call("iapPurchase", "point_1000", "inapp", "web-order-7");
        // The test waits until consume.php has received exactly one request, then reads that
        // request's parameters.
        Host.waitFor(() -> host.server.received("consume.php").size() == 1);

        Map<String, String> report = host.server.received("consume.php").get(0);
        assertEquals("point_1000", report.get("productId"));
        assertEquals("alice", report.get("userId"));
        assertEquals("web-order-7", report.get("pVal"));
        // The developerPayload sent must equal the PAYLOAD saved in the activity's private
        // preferences. This ties the report to the purchase that was started.
        assertEquals(web.activity.getPreferences(Activity.MODE_PRIVATE).getString("PAYLOAD", null), report.get("developerPayload"));
        assertEquals(List.of(), host.server.received("rslt.php"));
    }
}
