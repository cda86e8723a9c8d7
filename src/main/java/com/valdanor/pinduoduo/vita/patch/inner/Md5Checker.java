package com.valdanor.pinduoduo.vita.patch.inner;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * The md5 and length of each file of a component, keyed by the path relative to its directory,
 * as the component's ".md5checker" file lists them.
 */
public class Md5Checker {

    @Nullable
    @SerializedName("md5PackMap")
    public Map<String, Md5Pack> md5PackMap;

    /**
     * Checks that every listed file exists under dir with its length and md5; the message of a
     * failure names the first file that differs.
     */
    @NonNull
    public Pair<Boolean, String> validateMd5(@NonNull File dir) {
        return validate(dir, true);
    }

    /**
     * Like validateMd5, but compares the lengths only.
     */
    @NonNull
    public Pair<Boolean, String> validateFileLength(@NonNull File dir) {
        return validate(dir, false);
    }

    private Pair<Boolean, String> validate(File dir, boolean checkMd5) {
        if (md5PackMap == null) {
            return new Pair<>(false, "empty md5PackMap");
        }
        for (Map.Entry<String, Md5Pack> entry : md5PackMap.entrySet()) {
            Md5Pack pack = entry.getValue();
            File file = new File(dir, entry.getKey());
            if (!file.isFile()) {
                return new Pair<>(false, "file not exist: " + entry.getKey());
            }
            if (pack == null) {
                continue;
            }
            if (file.length() != pack.length) {
                return new Pair<>(false, "length not match: " + entry.getKey() + ", expect " + pack.length
                        + ", actual " + file.length());
            }
            if (checkMd5) {
                String md5 = md5Of(file);
                if (md5 == null || !md5.equalsIgnoreCase(pack.md5)) {
                    return new Pair<>(false, "md5 not match: " + entry.getKey());
                }
            }
        }
        return new Pair<>(true, "");
    }

    @Nullable
    private static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static class Md5Pack {

        @SerializedName("md5")
        public String md5;

        @SerializedName("length")
        public long length;
    }
}
