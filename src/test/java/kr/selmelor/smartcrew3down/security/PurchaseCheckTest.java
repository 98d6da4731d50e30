/*
 * Checks the purchase checks: a purchase carrying a fresh payload fails verification with an
 * arbitrary signature and with none, and two payloads are never equal.
 */
package kr.selmelor.smartcrew3down.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** InAppPay's purchase checks: no purchase passes without the store's verified signature. */
public class PurchaseCheckTest {

    @Test
    public void refusesAPurchaseItCannotVerifyAndMakesFreshPayloads() {
        String purchase = "{\"orderId\":\"o1\",\"productId\":\"p1\",\"developerPayload\":\"" + AppSecurity.generatePayload() + "\"}";

        assertFalse(AppSecurity.verifyPurchase(purchase, "c2lnbmF0dXJl"));
        assertFalse(AppSecurity.verifyPurchase(purchase, null));
        assertNotEquals(AppSecurity.generatePayload(), AppSecurity.generatePayload());
    }
}
