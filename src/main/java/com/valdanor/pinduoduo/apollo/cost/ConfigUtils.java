/*
 * Static helpers for the remote config code: AES/CBC encryption and decryption with a shared key
 * and IV, RSA public key restoration, Base64 decoding, whole-stream byte reading, and a file write
 * that syncs a temp file and renames it over the target. Version helpers zero-pad the app version,
 * compare dotted versions part by part and test a version against range expressions, remembering
 * the last answer per range in a concurrent map. Crypto and key-parsing failures are logged and
 * returned as null, while the file helpers let IOException reach the caller.
 */
package com.valdanor.pinduoduo.apollo.cost;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.apollo.task.ProcessUtils;
import com.valdanor.pinduoduo.arch.config.bean.ConfigBean;
import com.valdanor.pinduoduo.arch.config.bean.FullValue;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import java.util.Objects;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.obtedor.util.PapmUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okio.ByteString;

public class ConfigUtils {
    private static final String TAG = "Apollo.MUtils";

    public static final Key aesKey = new SecretKeySpec(Base64.decode("X2EaaS0xx00teFeqi5X4Nw==", Base64.DEFAULT), "AES");
    /**
     * AES/CBC needs an IV exactly one 16-byte block long, which this array is.
     */
    public static final IvParameterSpec ivSpec = new IvParameterSpec(new byte[]{0x21, 0x33, 0x44, 0x11, 0x42, 0x55, 0x77, 0x62, 0x01, 0x59, 0x31, 0x63, 0x16, 0x52, 0x49, 0x75});

    /**
     * Memo for getFormattedVersion; null or empty means not yet computed, and this class never
     * clears it once set.
     */
    public static String cachedVersionName = null;

    /**
     * Maps a range expression to the last version tested against it and the answer; a query with
     * another version recomputes and overwrites the entry, so one version per range is remembered.
     */
    public static Map<String, Pair<String, Boolean>> verRangeCache = new ConcurrentHashMap<>();

    public static final Random random = new Random();

    /**
     * Sums the lengths of non-empty strings, e.g. ["ab", null, "cde"] gives 5; the list itself
     * must not be null.
     */
    public static long sumStringLength(List<String> stringList) {
        long count = 0L;
        if (stringList.isEmpty()) {
            return count;
        }
        for (String s : stringList) {
            if (TextUtils.isEmpty(s)) continue;

            count += s.length();
        }
        return count;
    }

    /**
     * Null is ignored and a close failure is only logged, so cleanup in finally blocks cannot
     * replace the exception already being thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    @Nullable
    public static byte[] decodeBase64(String base64) {
        // okio yields null for text that is not valid Base64, and that null is passed on.
        ByteString byteString = ByteString.decodeBase64(base64);
        return null != byteString ? byteString.toByteArray() : null;
    }

    @Nullable
    public static byte[] decryptWithDefaultIv(byte[] data, Key aesKey) {
        return decryptAes(data, aesKey, ivSpec);
    }

    @Nullable
    public static byte[] decryptAes(byte[] src, Key aesKey, IvParameterSpec ivSpec) {
        // Any failure, such as a wrong key, bad padding or an input length that is not a multiple
        // of 16, is logged, reported with the decryption error code and returned as null.
        try {
            // A new Cipher is created per call, since Cipher instances hold state and must not be
            // shared across threads.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
            return cipher.doFinal(src);
        } catch (Exception e) {
            Logger.e(TAG, "AESDecrypt fail. " + e);
            PapmUtils.reportErrorCode(ErrorCode.DecryptFailure.code, e.getMessage(), null, null);
            return null;
        }
    }

    @Nullable
    public static byte[] encryptAes(byte[] src, Key aesKey, IvParameterSpec ivSpec) {
        // With PKCS7 padding the output is the input rounded up to the next multiple of 16, a full
        // block added when already aligned: 20 bytes give 32, 16 give 32. Failures are reported
        // under the EncryptDataNUll code and return null.
        try {
            Cipher ecipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            ecipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec);
            return ecipher.doFinal(src);
        } catch (Exception e) {
            Logger.e(TAG, "AESEncrypt fail. " + e);
            PapmUtils.reportErrorCode(ErrorCode.EncryptDataNUll.code, e.getMessage(), null, null);
            return null;
        }
    }

    /**
     * Directories and missing paths are left alone; in safelyWriteToFile's finally block a
     * successful rename has already moved the temp file, so nothing is deleted then.
     */
    public static void deleteTempFile(File tempFile) {
        if (tempFile.exists() && tempFile.isFile()) {
            boolean isDeleted = CommandCommands.deleteFile(tempFile, "BS");
            Logger.i(TAG, "write file fail, delete temp file: " + isDeleted);
        }
    }

    /**
     * The key embeds the current version name, so a flag stored under it applies to one app
     * version only, e.g. 6.1.0 gives KEY_AB_UPGRADED_FOR_APP_VER_6.1.0.
     */
    public static String upgradedFlagKey() {
        String versionName = Foundation.instance().appTools().versionName();
        return "KEY_AB_UPGRADED_FOR_APP_VER_" + versionName;
    }

    /**
     * Pads each of the first three dot-separated parts to at least two digits and joins them:
     * 6.1.12 becomes 060112, 5.9 becomes 0509, and a part of 100 or more keeps all its digits. A
     * non-numeric part throws NumberFormatException; the result is memoized for the life of the
     * process.
     */
    @NonNull
    public static String getFormattedVersion() {
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }

        String appVersion = Foundation.instance().appTools().versionName();
        String[] appVersionArray = appVersion.split("\\.");
        if (appVersionArray.length > 3) {
            Logger.e(TAG, "versionName not Valid. " + appVersion);
        }

        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (String s : appVersionArray) {
            if (count > 2) {
                break;
            }
            int version = Integer.parseInt(s);
            if (version < 10) {
                builder.append("0");
            }
            builder.append(version);
            count++;
        }
        cachedVersionName = builder.toString();
        return cachedVersionName;
    }

    /**
     * Each position picks evenly among an uppercase letter, a lowercase letter and a digit.
     * Rounding over 0..25 spans A to Z and a to z, but the two end letters come up half as often
     * as the rest; a length of zero or less gives an empty string.
     */
    public static String randomString(int length) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            switch (random.nextInt(3)) {
                case 0:
                    stringBuilder.append(((char) Math.round(Math.random() * 25 + 65)));
                    break;
                case 1:
                    stringBuilder.append((char) Math.round(Math.random() * 25 + 97));
                    break;
                case 2:
                    stringBuilder.append(random.nextInt(10));
                    break;
                default:
                    break;
            }
        }

        return stringBuilder.toString();
    }

    /**
     * A null or empty array contains nothing; otherwise a linear scan.
     */
    public static boolean contains(int[] array, int elem) {
        if (null == array || array.length == 0) {
            return false;
        }
        for (int i : array) {
            if (elem == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null filter matches everything; a null src counts as empty text, so it matches only an
     * empty filter.
     */
    public static boolean matchesOrNull(String src, String filter) {
        if (null == filter) {
            return true;
        }

        if (null == src) {
            src = "";
        }
        return src.equals(filter);
    }

    /**
     * Looks for an exact name match among the running processes; an empty name, a missing service,
     * a null list or any thrown error all give false.
     */
    public static boolean isProcessRunning(@NonNull String processName) {
        if (TextUtils.isEmpty(processName)) {
            Logger.w(TAG, "isProcessRunning processName is empty");
            return false;
        }

        boolean isProcessRunning = false;
        try {
            ActivityManager am = (ActivityManager) Foundation.instance().app().getSystemService(Context.ACTIVITY_SERVICE);
            if (null != am) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                if (null != runningProcesses) {
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningProcesses) {
                        if (null != runningAppProcessInfo && processName.equals(runningAppProcessInfo.processName)) {
                            isProcessRunning = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.e(TAG, "isProcessRunning exception", throwable);
        }
        return isProcessRunning;
    }

    /**
     * True when newVer is strictly newer than oldVer, comparing dot-separated parts as numbers
     * with missing parts counted as 0, so 1.2 against 1.2.0 gives false. An empty oldVer with a
     * non-empty newVer counts as older; any other empty input, or a part whose parse yields -1,
     * returns defaultRet. E.g. 6.9.1 against 6.10.0: 6 equals 6, then 9 < 10, so true.
     */
    public static boolean isVersionOlder(String oldVer, String newVer, boolean defaultRet) {
        if (TextUtils.isEmpty(oldVer) && !TextUtils.isEmpty(newVer)) {
            return true;
        }

        if (TextUtils.isEmpty(oldVer) || TextUtils.isEmpty(newVer)) {
            return defaultRet;
        }

        // Equal versions are never older, which makes exclusive bounds in isVersionInRange reject
        // an exact match.
        if (TextUtils.equals(oldVer, newVer)) {
            return false;
        }

        String[] oldVers = oldVer.split("\\.");
        String[] newVers = newVer.split("\\.");

        boolean result = false;
        int len = Math.max(oldVer.length(), newVer.length());
        for (int i = 0; i < len; i++) {
            int oldVersionItem;
            if (i >= oldVers.length) {
                oldVersionItem = 0;
            } else {
                oldVersionItem = PapmUtils.parseIntOrDefault(oldVers[i], -1);
                if (oldVersionItem == -1) {
                    result = defaultRet;
                    break;
                }
            }

            int newVersionItem;
            if (i >= newVers.length) {
                newVersionItem = 0;
            } else {
                newVersionItem = PapmUtils.parseIntOrDefault(newVers[i], -1);
                if (newVersionItem == -1) {
                    result = defaultRet;
                    break;
                }
            }

            // The first differing part decides; equal parts move on to the next index.
            if (oldVersionItem != newVersionItem) {
                result = newVersionItem > oldVersionItem;
                break;
            }
        }
        return result;
    }

    /**
     * A range is a comma-separated list of sections such as [6.0.0:6.5.0), and the version matches
     * when any section contains it; an empty range matches every version.
     */
    public static boolean isVersionInRange(String versionNum, String verRange) {
        if (TextUtils.isEmpty(verRange)) {
            return true;
        }

        Pair<String, Boolean> cacheItem = verRangeCache.get(verRange);
        // A hit needs the same version as the cached one, and a null versionNum matches a cached
        // null.
        if (null != cacheItem && Objects.equals(versionNum, cacheItem.first)) {
            return cacheItem.second;
        }

        // The fully open range is answered before parsing and is never cached.
        if (TextUtils.equals("(-∞:+∞)", verRange)) {
            return true;
        }

        boolean result = false;
        String[] split = verRange.split(",");
        for (String verSection : split) {
            if (TextUtils.isEmpty(verSection)) {
                continue;
            }
            String[] verItems = verSection.split(":");
            // A section without exactly one colon or with an empty side is logged and skipped; the
            // other sections are still checked.
            if (verItems.length != 2 || TextUtils.isEmpty(verItems[0]) || TextUtils.isEmpty(verItems[1])) {
                Logger.e(TAG, "Error verSection: " + verSection);
                continue;
            }

            // The first char is the bracket: '[' or ']' include the lower bound, any other char
            // excludes it, and a bound of -∞ means no lower limit.
            boolean lowerInclusive = verItems[0].charAt(0) == '[' || verItems[0].charAt(0) == ']';
            String lowerBound = verItems[0].substring(1);
            int verItems1Len = verItems[1].length();

            // An upper side of one char holds only the bracket and no version.
            if (verItems1Len <= 1) {
                Logger.e(TAG, "Error verSection: " + verSection);
                continue;
            }

            boolean upperInclusive = verItems[1].charAt(verItems1Len - 1) == '[' || verItems[1].charAt(verItems1Len - 1) == ']';
            String upperBound = verItems[1].substring(0, verItems1Len - 1);

            // Inclusive means "not older than the bound", exclusive means "strictly beyond it".
            // The defaultRet values make an unparsable part fail the check in all four branches.
            // E.g. 6.5.0 against [6.0.0:6.5.0) passes the inclusive lower test but fails the
            // exclusive upper one, since 6.5.0 is not older than itself.
            boolean aboveLower = TextUtils.equals(lowerBound, "-∞") ? true : lowerInclusive ? !isVersionOlder(versionNum, lowerBound, true) : isVersionOlder(lowerBound, versionNum, false);
            boolean belowUpper = TextUtils.equals(upperBound, "+∞") ? true : upperInclusive ? !isVersionOlder(upperBound, versionNum, true) : isVersionOlder(versionNum, upperBound, false);
            if (aboveLower && belowUpper) {
                result = true;
                break;
            }
        }

        // Misses are stored too, overwriting any entry for another version.
        verRangeCache.put(verRange, Pair.create(versionNum, result));
        return result;
    }

    /**
     * Formatting and logging run later on the BS thread pool; the map is held by reference, not
     * copied, and is read on that thread.
     */
    public static void printUpdatedKeys(String tag, Map<String, String> updateKeyValues, String version) {
        ThreadPoolDelegate threadPoolDelegate = ThreadPoolDelegate.InstanceHolder.INSTANCE;
        PrintUpdatedKeysTask printUpdatedKeysTask = new PrintUpdatedKeysTask(updateKeyValues, tag, version);
        threadPoolDelegate.execute(ThreadBiz.BS, "RemoteConfig#printUpdatedKey", printUpdatedKeysTask);
    }

    /**
     * Copies the stream to its end in 4 KB reads; closing the input stream is left to the caller.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byte[] bytes = new byte[4096];
            int len;
            byteArrayOutputStream = new ByteArrayOutputStream();
            while ((len = inputStream.read(bytes)) != -1) {
                byteArrayOutputStream.write(bytes, 0, len);
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            closeQuietly(byteArrayOutputStream);
        }
    }

    /**
     * A missing asset surfaces as an IOException from open; the stream is closed in any case.
     */
    public static byte[] readAssetBytes(String assetFilename) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = Foundation.instance().app().getAssets().open(assetFilename);
            return readAllBytes(inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * A missing or unreadable file throws from the FileInputStream constructor.
     */
    public static byte[] readFileBytes(@NonNull File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            return readAllBytes(bufferedInputStream);
        } finally {
            closeQuietly(bufferedInputStream);
        }
    }

    /**
     * With the ab_migrate_old_module_data switch on, migration is allowed in the main process, or
     * in the titan process only while no process named after the package is running.
     */
    public static boolean shouldMigrateOldData() {
        // 迁移开关关闭时，所有进程都允许迁移
        if (!RemoteConfig.getInstance().getBoolean("ab_migrate_old_module_data", false)) {
            return true;
        }
        return ProcessUtils.isMainProcess ||
                (!ConfigUtils.isProcessRunning(Foundation.instance().app().getPackageName()) && ProcessUtils.isTitanProcess);
    }

    /**
     * Parses X.509-encoded bytes into an RSA public key; malformed bytes are logged and give null,
     * so callers must check for null.
     */
    public static PublicKey restorePublicKey(byte[] bytes) {
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(bytes);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            Logger.e(TAG, "restorePublicKey fails. msg: " + e.getMessage());
        }
        return null;
    }

    /**
     * Writes to a timestamp-named temp file in the same directory, flushes and fsyncs it, then
     * renames it over the target, so the target holds either its old content or the complete new
     * bytes. A failed temp creation or rename throws IOException and leaves the target as it was.
     */
    public static void safelyWriteToFile(byte[] srcBytes, String dirPath, String fileName) throws IOException {
        File tempFile;
        File targetFile;
        File dir = new File(dirPath);
        // A failed mkdirs is only logged; createNewFile below then throws IOException for the
        // missing directory.
        if (!dir.exists()) {
            boolean isMkdirs = dir.mkdirs();
            Logger.i(TAG, dirPath + " not exist, create dir result: " + isMkdirs);
        }

        targetFile = new File(dirPath, fileName);
        tempFile = new File(dirPath, fileName + ".temp-" + System.currentTimeMillis());

        FileOutputStream out = null;
        BufferedInputStream inputStream = null;
        try {
            if (!tempFile.createNewFile()) {
                throw new IOException("safelyWriteToFile: create temp file fails");
            }

            inputStream = new BufferedInputStream(new ByteArrayInputStream(srcBytes));
            out = new FileOutputStream(tempFile);
            byte[] bytes = new byte[4096];
            int len;
            while ((len = inputStream.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            out.flush();
            // Forcing the bytes to storage before the rename keeps a crash from leaving a renamed
            // but incomplete target.
            out.getFD().sync();

            // Logs old and new sizes; a target that does not exist yet reports 0.
            Logger.i(TAG, "LocalConfigFile changes from %s to %s", targetFile.length(), tempFile.length());
            boolean isRename = tempFile.renameTo(targetFile);
            if (!isRename) {
                throw new IOException("tempFile rename fail");
            }
        } finally {
            deleteTempFile(tempFile);
            closeQuietly(inputStream);
            closeQuietly(out);
        }
    }

    @NonNull
    public static Map<String, FullValue> parseConfigs(byte data[]) {
        if (null == data) {
            return Collections.emptyMap();
        }
        ConfigBean configBean = GsonUtil.fromJson(new String(data), ConfigBean.class);
        return (null == configBean || null == configBean.configs) ?
                Collections.<String, FullValue>emptyMap() : configBean.configs;
    }
}
