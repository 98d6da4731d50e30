package kr.selmelor.smartcrew3down.security;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The store purchase's checks: the licence public key, the signature of a purchase and the
 * developer payload that ties a purchase to its request.
 */
public class AppSecurity {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The store's licence public key (Base64 X.509). None ships with this app, so there is none,
     * and verifyPurchase refuses every purchase.
     */
    public static String getPublicKey() {
        return null;
    }

    /** True only when the signature (Base64) is the store's SHA512withRSA signature of signedData. */
    public static boolean verifyPurchase(String signedData, String signature) {
        String key = getPublicKey();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA512withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** 20 random URL-safe characters. */
    public static String generatePayload() {
        byte[] bytes = new byte[15];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
