package com.android.meco.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as lower-case hex, fed in parts or read from a whole file.
 */
public class MD5 {

    private final MessageDigest digest;

    public MD5() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The Java platform is required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] data) {
        digest.update(data);
    }

    /**
     * The digest of everything fed so far; the digest starts over afterwards.
     */
    public String getHashString() {
        StringBuilder hex = new StringBuilder();
        // digest() also resets the state, so a second call with no update in between gives the
        // hash of empty input.
        for (byte b : digest.digest()) {
            // The & 0xff stops negative bytes from sign-extending, so -1 prints as "ff"; 16 bytes
            // give 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static String getHashString(File file) throws IOException {
        MD5 md5 = new MD5();
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Only the n bytes just read are hashed, not the whole buffer.
                md5.digest.update(buffer, 0, n);
            }
        } finally {
            CloseableUtils.closeQuietly(in);
        }
        return md5.getHashString();
    }
}
