/*
 * Stand-in for the maker's native security library, which can't be had. Its platform is never
 * initialised, so the risk tokens and device fingerprints it would make are empty and its hidden
 * names are not given; only transform does its real work, RSA-encrypting data with the public key
 * the app hands in.
 */
package com.valdanor.pinduoduo.secure;

import android.content.Context;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

public final class SecureNative {
    /** Whether the native platform is ready; it never is here. */
    public static boolean initialized = false;

    private SecureNative() {
    }

    /** The anti-content token for a request made at time; empty without the platform. */
    public static String getDeviceInfo(Context context, long time) {
        return "";
    }

    /** The encrypted device details for the server; empty without the platform. */
    public static String getCollectInfo(Context context, Map<String, String> info) {
        return "";
    }

    public static String getExtraInfo(Context context, Map<String, String> info) {
        return "";
    }

    /** The name the library keeps at index; none without the platform. */
    public static String s(int index) {
        return null;
    }

    /** data encrypted with the X.509 RSA public key, or null when it can't be. */
    public static byte[] transform(byte[] data, byte[] publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
