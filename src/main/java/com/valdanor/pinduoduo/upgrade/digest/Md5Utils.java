package com.valdanor.pinduoduo.upgrade.digest;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of files, as lowercase hex.
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    /**
     * The file's MD5, or null when it cannot be read.
     */
    @Nullable
    public static String computeFileMd5(@Nullable File file) {
        // Folders and missing files give null before any stream opens.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xf keeps negative bytes right: -1 (0xff) gives "ff" and 0x0a gives
                // "0a", always two lowercase digits per byte.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // A read failure midway gives null, never a partial digest.
            return null;
        }
    }

    @Nullable
    public static String getFileMd5(@Nullable File file) {
        return computeFileMd5(file);
    }
}
