/*
 * Stores byte data AES-encrypted in randomly named files in the basic-support scene directory, and
 * records each file's path and key as JSON in the "base-support" config store under a
 * caller-chosen key. saveEncryptedData writes the new file first, then overwrites the record and
 * deletes whichever file the record no longer names. getLocalFileName reads a record back to its
 * path. deleteUselessFiles scans the same directory for names with a generated check suffix,
 * reports those not named by three fixed keys' records, and deletes them when a config flag
 * allows. Both scan and save hold LOCK, so they never interleave.
 */
package com.valdanor.pinduoduo.apollo.localfile;

import android.app.PddActivityThread;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.cost.ReportConfig;
import com.valdanor.pinduoduo.codec.Md5Util;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.sensitive_api.storage.SceneType;

import app.obtedor.util.PapmUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.spec.SecretKeySpec;

public class LocalInfoUtil {

    private static final String TAG = "Apollo.LocalInfoUtil";

    public static final Object LOCK = new Object();

    public static final Supplier<ConfigStore> baseSupportConfig = RemoteConfig.provider.supplierOf("base-support", true);

    /**
     * 删除无用文件
     */
    public static void deleteUselessFiles() {
        // Holding LOCK keeps a concurrent save from creating a file that is not yet recorded,
        // which this scan would count as unreferenced.
        synchronized (LOCK) {
            Logger.i(TAG, "begin delete useless file");
            File savePath = CommandCommands.getSceneDir(PddActivityThread.getApplication(), SceneType.BASIC_SUPPORT);
            File[] files = savePath.listFiles();
            // listFiles gives null for a missing or unreadable directory; that and an empty
            // directory both end the scan early.
            if (files == null || files.length == 0) {
                return;
            }
            Logger.i(TAG, "all files number is %s", files.length);
            // These are the paths currently recorded under three fixed keys. Any of them may be
            // null, and a file named in any of them is kept.
            String filePathA = getLocalFileName("187EF4436122D1CC2F40DC2B92F0EBA0");
            String filePathB = getLocalFileName("2245023265AE4CF87D02C8B6BA991139");
            String filePathC = getLocalFileName("B0AB0254BD58EB87EAEE3172BA49FEFB");

            for (File file : files) {
                if (file == null || file.getName() == null) {
                    continue;
                }
                String name = file.getName();
                // Only 32-character names are candidates: 25 characters plus a 7-character check
                // part. Any other file in the directory is skipped.
                if (name.length() != 32) {
                    continue;
                }
                String str = name.substring(0, 25);
                String checkBit = name.substring(25);
                Logger.i(TAG, "str is %s, checkBit is %s", str, checkBit);
                // A name counts as generated when its last 7 characters equal the first 7 of the
                // MD5 of its first 25 characters.
                if (Md5Util.md5(str).substring(0, 7).equals(checkBit)) {
                    // contains is a substring test against the full recorded path, so a path
                    // ending in this name protects the file.
                    if (filePathA != null && filePathA.contains(name)) {
                        continue;
                    } else if (filePathB != null && filePathB.contains(name)) {
                        continue;
                    } else if (filePathC != null && filePathC.contains(name)) {
                        continue;
                    }
                    // Each unreferenced candidate is reported even when deletion is disabled.
                    PapmUtils.reportErrorCode(ErrorCode.FindUselessFiles.code, "find useless files: " + name, null, null);

                    AtomicBoolean reporting = ReportConfig.reporting;
                    // Deletion stays off unless the remote flag open_del_useless_file is true.
                    if (PapmUtils.getConfigInstance().getBoolean("open_del_useless_file", false)) {
                        CommandCommands.deleteFile(file, "BS");
                        Logger.i(TAG, "delete useless file: %s", file.getName());
                    }
                }
            }
            Logger.i(TAG, "end delete useless file");
        }
    }


    /**
     * 获取数据存储路径
     *
     * @return 存储文件名
     */
    public static String getLocalFileName(String key) {
        // Returns the filePath of the record stored under key. It returns null when the store
        // yields null or GsonUtil.fromJson returns null.
        String json = baseSupportConfig.get().getString(key, "");
        if (json == null) {
            return null;
        }
        // the stored info holds the AES key, so only its length is logged
        Logger.i(TAG, "getLocalFileName json length is " + json.length());
        LocalFileInfo info = GsonUtil.fromJson(json, LocalFileInfo.class);
        if (info == null) {
            return null;
        }
        return info.filePath;
    }

    public static void saveEncryptedData(String key, byte[] data, String key_id) throws IOException {
        synchronized (LOCK) {
            Logger.i(TAG, "begin upgrade data for %s", key);
            // 16 characters make a 16-byte AES key when getBytes encodes each one as a single
            // byte.
            String secretString = ConfigUtils.randomString(16);
            SecretKeySpec secretKey = new SecretKeySpec(secretString.getBytes(), "AES");
            byte[] encrypted = ConfigUtils.encryptAes(data, secretKey, ConfigUtils.ivSpec);
            // A null or empty ciphertext is reported and throws IOException before any file or
            // record is touched.
            if (encrypted == null || encrypted.length <= 0) {
                Logger.e(TAG, "encrypt data fail");
                PapmUtils.reportErrorCode(ErrorCode.EncryptDataNUll.code, "encrypted data is null", key, null);
                throw new IOException("[saveData] Not allowed to write empty data to local file");
            } else {
                Logger.i(TAG, "encrypted length is " + encrypted.length);
            }
            String filePath = CommandCommands.getSceneDir(PddActivityThread.getApplication(), SceneType.BASIC_SUPPORT).getAbsolutePath();
            // The name is 25 random characters plus the first 7 hex characters of their digest, 32
            // in all, which is the shape deleteUselessFiles looks for.
            String nameMainPart = ConfigUtils.randomString(25);
            String nameEndPart = Md5Util.digestHex(nameMainPart.getBytes()).substring(0, 7);
            String fileName = nameMainPart + nameEndPart;
            ConfigUtils.safelyWriteToFile(encrypted, filePath, fileName);
            // The previous path is read before the record is overwritten, so its file can be
            // removed afterwards.
            String filePathDeleteReady = getLocalFileName(key);
            String filePathWithFileName = filePath + File.separator + fileName;

            String infoStr = GsonUtil.toJson(new LocalFileInfo(key_id, filePathWithFileName, secretString));
            baseSupportConfig.get().putString(key, infoStr);
            // The record is read back to confirm that the write took effect.
            String newFilePath = getLocalFileName(key);
            // The old file is deleted only when the stored path has actually changed. If the
            // record kept the old path, that file is still the live one.
            if (filePathDeleteReady != null && !filePathDeleteReady.equals(newFilePath)) {
                CommandCommands.deleteFile(new File(filePathDeleteReady), "BS");
                Logger.i(TAG, "delete old file %s", filePathDeleteReady);
            }
            // If the record holds some other non-null path, the new file is unreferenced, so it is
            // deleted and the failure is reported.
            if (newFilePath != null && !newFilePath.equals(filePathWithFileName)) {
                CommandCommands.deleteFile(new File(filePathWithFileName), "BS");
                PapmUtils.reportErrorCode(ErrorCode.SaveInfoToMMKVFail.code, "save new file path fail", key, null);
                Logger.e(TAG, "newFilePath save mmkv fail, delete new file");
            }
            Logger.i(TAG, "end upgrade data for %s", key);
        }
    }

}
