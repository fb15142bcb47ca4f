package com.alvavex.svenbenny.billing.impl;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase locally: the store signs the purchase data (SHA1withRSA) with the key whose
 * public half is the app's licence key (Base64 of an X.509 RSA key).
 */
final class SignatureVerifier {

    /**
     * Base64.DEFAULT accepts the key with or without line breaks.
     */
    static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] key = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Bad Base64 and bad key bytes both end here, so callers catch only
            // IllegalArgumentException.
            throw new IllegalArgumentException("Invalid licence key", e);
        }
    }

    /**
     * Never throws: bad Base64, a bad key or a signature mismatch all give false.
     */
    static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(publicKey);
            // The exact UTF-8 bytes of the JSON as the store sent it; any reformatting breaks the
            // check.
            check.update(signedData.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return false;
        }
    }
}
