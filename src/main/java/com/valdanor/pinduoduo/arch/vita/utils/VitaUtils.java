/*
 * Collects file, version, crypto and process helpers. The storage helpers measure free internal
 * space and delete file trees. One form keeps every file whose path, relative to a base directory,
 * is in a keep set, and every file ending in .manifest. unZip writes a zip stream into a
 * directory, and verifySign checks a Base64 SHA256-with-RSA signature over a stream against a
 * built-in public key. The version methods only forward to VersionUtils.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import android.app.PddActivityThread;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.codec.Base64Codec;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util.StringHelper;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

/**
 * 工具类
 *
 */
public class VitaUtils {

    private static final String TAG = "Vita.VitaUtils";

    /**
     * Files ending with this suffix survive clearFilesOnKeep whatever the keep set holds.
     */
    private static final String MANIFEST_SUFFIX = ".manifest";
    /**
     * isFirstUpdate treats a package whose recorded version equals this value as not yet updated.
     */
    private static final String EMPTY_VERSION = "0.0.0";

    public static long getAvailableInternalSpace() {
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        // Both values are widened to long before the multiplication, so 1,000,000 available blocks
        // of 4096 bytes give 4,096,000,000 bytes without int overflow.
        long blockSize = sf.getBlockSize();
        long availableCount = sf.getAvailableBlocks();

        return availableCount * blockSize;
    }

    public static void clearFolder(File folder) {
        // listFiles gives null when the folder is missing or is not a directory, and then nothing
        // happens.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                // A subdirectory is emptied first, so the delete that follows works on an empty
                // directory; the top folder itself is kept.
                clearFolder(file);
            }
            SensitiveApi.delete(file);
        }
    }

    /**
     * 清理指定文件和文件夹之外的文件
     *
     * @param baseDir      要清除文件的目录
     * @param keepFilePath 需要保留的文件
     */
    public static void clearFilesOnKeep(@NonNull File baseDir, @NonNull final Set<String> keepFilePath) {
        // listFiles serves only as a walk over the tree: deletion happens inside accept, which
        // always returns false, so the returned array is empty and ignored. Directories are never
        // deleted, only files.
        baseDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    innerClearFilesOnKeep(baseDir, file, keepFilePath);
                } else {
                    // Keep entries must use this relative form: with baseDir /data/v, the file
                    // /data/v/a/b.js is checked as "a/b.js".
                    String path = getRelativePath(file, baseDir);
                    if (!keepFilePath.contains(path) && !path.endsWith(MANIFEST_SUFFIX)) {
                        SensitiveApi.delete(file);
                    }
                }
                return false;
            }
        });
    }

    /**
     * baseDir is passed down unchanged, so paths at every depth are measured from the root
     * directory and not from the current folder.
     */
    private static void innerClearFilesOnKeep(@NonNull final File baseDir, @NonNull File folder, @NonNull final Set<String> keep) {
        folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    innerClearFilesOnKeep(baseDir, file, keep);
                } else {
                    String path = getRelativePath(file, baseDir);
                    if (!keep.contains(path) && !path.endsWith(MANIFEST_SUFFIX)) {
                        SensitiveApi.delete(file);
                    }
                }
                return false;
            }
        });
    }

    /**
     * folder中文件相对于baseDir的路径
     *
     * @param folder  文件目录
     * @param baseDir 相对的路径
     * @return 相对的路径
     */
    @NonNull
    public static String getRelativePath(@NonNull File folder, @NonNull File baseDir) {
        // start + 1 skips the separator after the base. For base "/a/b" (length 4) and
        // "/a/b/c.txt", substring(5) gives "c.txt".
        int start = baseDir.getAbsolutePath().length();
        // baseDir不是folder的上级时返回空串
        return (start >= folder.getAbsolutePath().length()) ? "" : folder.getAbsolutePath().substring(start + 1);
    }

    @Deprecated
    public static boolean leftLargerOrEqualRightVersion(@NonNull String leftVersion, @NonNull String rightVersion) {
        return VersionUtils.leftLargerOrEqualRightVersion(leftVersion, rightVersion);
    }

    @Deprecated
    public static boolean leftLargerRightVersion(@NonNull String leftVersion, @NonNull String rightVersion) {
        return VersionUtils.leftLargerRightVersion(leftVersion, rightVersion);
    }

    /**
     * 版本比较
     * left < right true
     * left > right false
     * left == right false
     *
     * @param leftVersion  左版本
     * @param rightVersion 右版本
     * @return 右版本更大
     */
    @Deprecated
    public static boolean largerVersion(@NonNull String leftVersion, @NonNull String rightVersion) {
        return VersionUtils.largerVersion(leftVersion, rightVersion);
    }

    @NonNull
    public static String md5(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            MessageDigest sha = MessageDigest.getInstance("MD5");
            byte[] hash = sha.digest(text.getBytes("UTF-8"));

            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // 0xFF & b turns the signed byte into 0 to 255, and one-digit values are padded:
                // byte 0x0A gives "a" and then "0a". The 16 MD5 bytes therefore always give 32 hex
                // characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            Logger.e(TAG, "md5 exception", e);
            return "";
        }
    }

    /**
     * Accepts null. An IOException from close is logged and not thrown.
     */
    public static void closeQuietly(@Nullable Closeable is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "close input stream exception", e);
        }
    }

    @NonNull
    public static String formatPath(@NonNull String path) {
        // Removes a single leading separator only: "/a/b" becomes "a/b", and "//a" becomes "/a".
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (path.startsWith(File.separator)) {
            return path.substring(1);
        }
        return path;
    }

    /**
     * Reads the whole stream in 32 KB chunks but does not close it, so the caller still owns it. A
     * bad Base64 value, key or read error is caught, and the method returns false.
     */
    public static boolean verifySign(@NonNull String info, @NonNull FileInputStream manifestIn) {
        try {
            Signature verify = java.security.Signature.getInstance("SHA256WithRSA");

            // 公钥
            String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrk8GtjzMCjEJo10ykGYKv3tmNVutw1ZbnxoYk2k+I3Mu/+ZVc0b3DyHsnr/RfnkPRborUAlyRkER4D3xH9RHdZNFyTJTVuoObNeabUTbTBz+E7u4e803zlYtRE+ZmmBArXTvHKt88irzhRen4zxVaU6EbcqxurZGL/vOjQU1kVQIDAQAB";
            // If restorePublicKey returns null, initVerify cannot use it, and the failure is
            // reported as false by the catch below.
            verify.initVerify(restorePublicKey(Base64Codec.decode(publicKey)));

            int len;
            byte[] buf = new byte[32 * 1024];
            while (-1 != (len = manifestIn.read(buf))) {
                verify.update(buf, 0, len);
            }

            // info holds the signature itself, in Base64, checked against every byte fed in above.
            return verify.verify(Base64Codec.decode(info));
        } catch (Exception e) {
            Logger.e(TAG, "verifySign failed", e);
            return false;
        }
    }

    @Nullable
    private static PublicKey restorePublicKey(byte[] encodedKey) {
        // The bytes are parsed as an X.509-encoded RSA public key; on failure the stack trace is
        // printed and null is returned.
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedKey);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(publicKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The stream is closed even when extraction throws; the exception still reaches the caller. If
     * the file cannot be opened, in is still null, which closeQuietly accepts.
     */
    public static void unZip(String zipPath, String outPath) throws Exception {
        ZipInputStream in = null;
        try {
            File zipFile = new File(zipPath);
            in = new ZipInputStream(new FileInputStream(zipFile));
            unZip(in, outPath);
        } finally {
            VitaUtils.closeQuietly(in);
        }
    }

    public static void unZip(@NonNull ZipInputStream in, @NonNull String outDirPath) throws Exception {
        File file = new File(outDirPath);
        if (!file.exists()) {
            boolean ignore = file.mkdirs();
        }

        ZipEntry entry;
        byte[] buf = new byte[1024];
        entry = in.getNextEntry();
        while (entry != null) {
            String fileName = entry.getName();
            // Any entry whose name contains "../" is skipped without writing; getNextEntry moves
            // past its data.
            if (fileName.contains("../")) {
                entry = in.getNextEntry();
                continue;
            }

            File destFile = new File(StringHelper.appendTwoStrings(
                    StringHelper.builderFrom(outDirPath),
                    File.separator, fileName));
            if (entry.isDirectory()) {
                if (!destFile.exists()) {
                    boolean ignore = destFile.mkdirs();
                }

                entry = in.getNextEntry();
                continue;
            } else {
                String destPath = destFile.getAbsolutePath();
                // The parent is everything before the last separator, so "/out/a/b.txt" gives
                // "/out/a", which is created along with any missing ancestors.
                String destParentPath = destPath.substring(0, destPath.lastIndexOf(File.separator));
                File destParentFile = new File(destParentPath);
                if (!destParentFile.exists()) {
                    destParentFile.mkdirs();
                }
            }

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(destFile);
                int read;
                // read returns -1 at the end of the current entry, which ends the copy for that
                // entry only.
                while ((read = in.read(buf)) > 0) {
                    outputStream.write(buf, 0, read);
                }
            } finally {
                VitaUtils.closeQuietly(outputStream);
            }
            in.closeEntry();
            entry = in.getNextEntry();
        }

        in.closeEntry();
    }

    public static boolean isMainProcess(@NonNull Context context) {
        // The main process is the one whose process name equals the package name.
        return context.getPackageName().equals(PddActivityThread.currentProcessName());
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isMainProcess() {
        try {
            // If the application or its context cannot be obtained, the exception is caught and
            // the process is reported as not main.
            Context context = PddActivityThread.currentApplication();
            return VitaUtils.isMainProcess(context.getApplicationContext());
        } catch (Exception e) {
            Logger.e(TAG, "get isMainProcess exception", e);
            return false;
        }
    }

    public static boolean isFirstUpdate(@NonNull String packageName) {
        return TextUtils.equals(EMPTY_VERSION, VitaContext.getVitaFileManager().getVersion(packageName));
    }

    public static float formatFloat(float f) {
        // The BigDecimal holds the float's exact binary value. 0.125f is exact, so HALF_UP gives
        // 0.13, and the result is then turned back into the nearest float.
        BigDecimal b = new BigDecimal(f);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
