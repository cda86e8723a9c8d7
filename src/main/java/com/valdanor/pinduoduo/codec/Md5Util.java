package com.valdanor.pinduoduo.codec;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public final class Md5Util {
    private Md5Util() {
    }

    public static String md5(String text) {
        // Same as CommandCommands.md5: hashes the UTF-8 bytes, and gives "" for null.
        return CommandCommands.md5(text);
    }

    public static String digestHex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf drops the sign bits that b >> 4 copies in for a negative byte,
                // so 0xA7 gives "a7"; each byte always gives two digits, 32 in all.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
