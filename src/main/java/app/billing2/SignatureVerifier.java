/*
 * Checks that a string of data was signed with the private key that matches a given public key.
 * verifyPurchase rejects empty inputs, turns the Base64 X.509 key into a PublicKey through
 * decodePublicKey, and then calls verifySignature. That method Base64-decodes the signature and
 * checks it against the data's bytes. The algorithm names and log text come from TextDecoder once,
 * when the class loads.
 */
package app.billing2;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.lifecycle.TextDecoder;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
    private static final String logTag = TextDecoder.decode("OkE2VQZpBS89ZQR1FGkbeQ==", "testflag");
    private static final String keyAlgorithm = TextDecoder.decode("IVNB", "testflag");
    private static final String signatureAlgorithm = TextDecoder.decode("IEg1MQVpHWg8U0E=", "testflag");

    /**
     * Unlike verifySignature, this throws instead of returning false: a missing algorithm becomes
     * a RuntimeException, and a bad key spec is logged and rethrown as IllegalArgumentException.
     * Because of that, verifyPurchase can throw on a bad key.
     */
    public static PublicKey decodePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance(keyAlgorithm).generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(logTag, TextDecoder.decode("Om4CYR5pDSAFZR4gFXAKYw5mWGNTdDZvGi4=", "testflag"));
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] decode;
        try {
            decode = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, TextDecoder.decode("MWEHZUQ0SWQLYwhkD24IIAFhWGxXZC4=", "testflag"));
            return false;
        }
        try {
            Signature instance = Signature.getInstance(signatureAlgorithm);
            instance.initVerify(publicKey);
            // The data is checked as encoded by String.getBytes with the platform default charset,
            // so the signer must have signed those same bytes.
            instance.update(signedData.getBytes());
            if (instance.verify(decode)) {
                return true;
            }
            // A mismatch and each caught exception below are all logged and returned as false, so
            // the caller sees only a yes or no answer.
            Log.e(logTag, TextDecoder.decode("IGkTbhN0HHILIBFlFGkJaQRhRWldbn9mFWkJZRcu", "testflag"));
            return false;
        } catch (NoSuchAlgorithmException e) {
            Log.e(logTag, TextDecoder.decode("PW8ndRFoKGwJbxVpEmgCRR9jVHBGaTBuLg==", "testflag"));
            return false;
        } catch (InvalidKeyException e) {
            Log.e(logTag, TextDecoder.decode("Om4CYR5pDSAFZR4gFXAKYw5mWGNTdDZvGi4=", "testflag"));
            return false;
        } catch (SignatureException e) {
            Log.e(logTag, TextDecoder.decode("IGkTbhN0HHILIAJ4BWUfdA5vXy4=", "testflag"));
            return false;
        }
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any null or empty argument fails here before key or signature parsing, so
        // decodePublicKey never sees an empty key.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(logTag, TextDecoder.decode("I3UGYxphGmVOdgJyD2YGYwZ0WG9cIDlhHWwAZEkgGWkAcx1uFSANYRphLg==", "testflag"));
            return false;
        }
        return verifySignature(decodePublicKey(base64PublicKey), signedData, signature);
    }
}
