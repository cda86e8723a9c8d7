/*
 * Stores the encrypted local config file and the config version (cv and cvv) that describes it.
 * saveData encrypts the incoming data and checks that its version is newer than the stored one. It
 * writes the file while holding an in-process monitor and a cross-process file lock, then calls
 * updateLocalVersion to store the version as JSON in the shared config store. getLocalConfigVer
 * reads that JSON back and caches parsed versions by their JSON string. It prefers versionCache
 * once a mismatched write has flagged it. loadData and hasBottomFile locate the file through
 * remote config or LocalInfoUtil.
 */
package com.valdanor.pinduoduo.e.a.localcache;

import android.app.PddActivityThread;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.cost.CvInfo;
import com.valdanor.pinduoduo.apollo.internal.StartupUtils;
import com.valdanor.pinduoduo.apollo.localfile.LocalFileInfo;
import com.valdanor.pinduoduo.apollo.localfile.LocalInfoUtil;
import com.valdanor.pinduoduo.apollo.task.FileLockHelper;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.apollo.value.LocalConfigVerValue;
import com.valdanor.pinduoduo.arch.config.bean.LocalConfigVer;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.spec.SecretKeySpec;

import app.obtedor.util.PapmUtils;

/**
 * 本地配置文件的读写与版本管理
 */
public class LocalConfigFile {
    private static final String TAG = "Apollo.LocalConfigFile";
    private static final String APOLLO_LOCAL_CONFIG_VER_KEY = "mango.local_config_version";
    private static final String SAVE_CONFIG_FILE_PROCESS_LOCK_FLAG = "save_config_file_process_lock_flag";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile LocalConfigFile instance;

    /**
     * Parsed versions keyed by the exact JSON string read from the store. This class only adds
     * entries, so each distinct valid string is parsed once.
     */
    public Map<String, LocalConfigVer> localConfigVers = new ConcurrentHashMap<>();

    /**
     * Cross-process lock that saveData holds from the start of a write until it returns or throws.
     */
    public FileLockHelper fileLock = new FileLockHelper("save_config_lock_file");

    /**
     * Once updateLocalVersion sets its flag after a mismatch, its value takes priority over the
     * store in getLocalConfigVer.
     */
    public LocalConfigVerValue versionCache = LocalConfigVerValue.DEFAULT;

    public static LocalConfigFile getInstance() {
        if (instance == null) {
            synchronized (LocalConfigFile.class) {
                if (instance == null) {
                    instance = new LocalConfigFile();
                }
            }
        }
        return instance;
    }

    @NonNull
    public LocalConfigVer getLocalConfigVer() {
        // A flagged cache is used only if it holds a valid version; otherwise the store is read.
        if (versionCache.isFlagSet()) {
            LocalConfigVer version = versionCache.value;
            if (version != null && version.isValid()) {
                Logger.i(TAG, "config use cache version: %s", version);
                return version;
            }
        }

        String key = PapmUtils.getConfigInstance().getString(APOLLO_LOCAL_CONFIG_VER_KEY, null);
        // When no version is stored, an empty LocalConfigVer is returned, never null.
        if (key == null) {
            return LocalConfigVer.empty();
        }

        // double check 设置
        if (!localConfigVers.containsKey(key)) {
            // The store is read again under the lock, so two threads that both miss the map parse
            // and insert the version only once.
            synchronized (this) {
                String versionStr = PapmUtils.getConfigInstance().getString(APOLLO_LOCAL_CONFIG_VER_KEY, "");
                if (versionStr == null) {
                    PapmUtils.getConfigInstance().remove(APOLLO_LOCAL_CONFIG_VER_KEY);
                } else {
                    if (!localConfigVers.containsKey(versionStr)) {
                        LocalConfigVer versionMap = GsonUtil.fromJson(versionStr, LocalConfigVer.class);
                        // Unparsable or invalid JSON is not cached, so the lookup below returns
                        // empty and the string is parsed again on the next call.
                        if (versionMap != null && versionMap.isValid()) {
                            Logger.i(TAG, "Init LocalConfigVer: " + versionMap.toString());
                            localConfigVers.put(versionStr, versionMap);
                        }
                    }
                }
            }
        }

        // For example, a stored string S that parses into a valid version comes straight from the
        // map on every later call until a different version string is written.
        LocalConfigVer version = localConfigVers.get(key);
        return version == null ? LocalConfigVer.empty() : version;
    }

    /**
     * 判断本地是否有配置文件
     */
    public boolean hasBottomFile() {
        Logger.i(TAG, "check has bottom file");
        // The file name is resolved through LocalInfoUtil for the same identifier that saveData
        // writes under.
        String localFileName = LocalInfoUtil.getLocalFileName("2245023265AE4CF87D02C8B6BA991139");
        if (localFileName == null) {
            return false;
        }
        File localFile = new File(localFileName);
        // A missing file and a zero-length file both count as having no local file.
        if (!localFile.exists() || (localFile.length() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * 获取本地资源已缓存的配置内容
     *
     * @param decodeIv 是否解密
     */
    public byte[] loadData(boolean decodeIv) {
        try {
            // 获取配置内容与解密Key
            String cacheStr = RemoteConfig.provider.supplierOf("base-support", true).get()
                    .getString("2245023265AE4CF87D02C8B6BA991139", "");

            LocalFileInfo fileInfo = GsonUtil.fromJson(cacheStr, LocalFileInfo.class);
            if (fileInfo != null) {
                String filePath = fileInfo.filePath;
                String key = fileInfo.secretKey;
                // The key text's bytes, in the platform default charset, become the AES key. A
                // null secretKey throws and ends in the catch block.
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
                if (filePath != null) {
                    byte[] bytes = ConfigUtils.readFileBytes(new File(filePath));
                    Logger.i(TAG, "load new data size: " + bytes.length);
                    // With decodeIv true the decrypted bytes are returned; with false, the file
                    // bytes are returned as read.
                    if (decodeIv) {
                        return ConfigUtils.decryptWithDefaultIv(bytes, keySpec);
                    }
                    return bytes;
                }
            }
        } catch (Exception e) {
            PapmUtils.reportErrorCode(ErrorCode.LoadDataError.code, e.getMessage(), "config", null);
            Logger.e(TAG, "load local config data fail", e);
        }
        return new byte[0];
    }

    /**
     * 将最新的配置缓存进去
     */
    public synchronized void saveData(@NonNull byte[] data, boolean useMmkv, @NonNull String cv, @NonNull String cvv) throws IOException {
        Logger.i(TAG, "saveData support mutil process");

        // The process lock is taken before any other work, and every exit path below releases it.
        // lockReleased tells the catch block whether a throwing path has already released it.
        fileLock.createProcessLock();
        boolean lockReleased = false;
        try {

        long localFileStartTime = SystemClock.elapsedRealtime();

        byte[] encryptedData;
        // With useMmkv the data is used as given; otherwise it is AES-encrypted with ConfigUtils'
        // key and IV.
        if (!useMmkv) {
            encryptedData = ConfigUtils.encryptAes(data, ConfigUtils.aesKey, ConfigUtils.ivSpec);
        } else {
            encryptedData = data;
        }

        // Null or empty output is rejected, so an empty config is never written over the local
        // file.
        if (encryptedData == null || encryptedData.length <= 0) {
            Logger.i(TAG, "saveData fail, fileLockHelper releaseLock result: %s ", fileLock.releaseProcessLock());
            lockReleased = true;
            throw new IOException("[saveData] Not allowed to write empty config to local file");
        }

        // Write decision: an invalid new cv skips the write. A valid one is written when no
        // current cv exists, when the current cv is not valid for the app, or when the new cv is
        // newer than the current one.
        boolean isVersionUpdate = true;

        CvInfo cvInfo = new CvInfo(cv);
        if (!cvInfo.isValid()) {
            isVersionUpdate = false;
        } else {
            String currentCv = getLocalConfigVer().cv;
            if (!TextUtils.isEmpty(currentCv)) {
                if (CvInfo.isValidForApp(currentCv, true)) {
                    isVersionUpdate = cvInfo.isNewerThan(new CvInfo(currentCv));
                }
            }
        }

        // Skipping is not an error: the lock is released and the method returns normally without
        // touching the file or the version.
        if (!isVersionUpdate) {
            fileLock.releaseProcessLock();
            Logger.i(TAG, "[saveData] Cv is not valid");
            return;
        }

        LocalInfoUtil.saveEncryptedData("2245023265AE4CF87D02C8B6BA991139", data, cv);

        // 清理mango目录
        CommandCommands.cleanDirectory(PddActivityThread.getApplication().getDir("mango", Context.MODE_PRIVATE), "BS");

        LocalInfoUtil.deleteUselessFiles();

        Logger.i(TAG, "use new file");

        // The file is written before the version. If the version update fails, IOException is
        // thrown after the file write has already happened.
        if (!updateLocalVersion(cv, cvv)) {
            PapmUtils.getConfigInstance().putBoolean(SAVE_CONFIG_FILE_PROCESS_LOCK_FLAG, false);
            fileLock.releaseProcessLock();
            lockReleased = true;
            throw new IOException("[saveData] Fail to upgrade localVersion");
        } else {
            Logger.i(TAG, "save localFile success");
        }

        StartupUtils.logStartupCost("save_to_local_file_version", localFileStartTime);

        // The shared-store flag is cleared both on success and when the version update fails.
        PapmUtils.getConfigInstance().putBoolean(SAVE_CONFIG_FILE_PROCESS_LOCK_FLAG, false);
        Logger.i(TAG, "saveData isSuccess: " + fileLock.releaseProcessLock());
        } catch (IOException | RuntimeException e) {
            if (!lockReleased) {
                fileLock.releaseProcessLock();
            }
            throw e;
        }
    }

    /**
     * Returns false without writing when the cv and cvv pair is invalid. Otherwise it returns
     * whether the store accepted the JSON, even when the read-back below disagrees.
     */
    public final synchronized boolean updateLocalVersion(@NonNull String cv, @NonNull String cvv) {
        LocalConfigVer configVersion = new LocalConfigVer(cv, cvv);
        if (!configVersion.isValid()) {
            return false;
        }

        String versionStr = GsonUtil.toJson(configVersion);

        boolean isPutSuccess = PapmUtils.getConfigInstance().putString(APOLLO_LOCAL_CONFIG_VER_KEY, versionStr);

        // Once flagged, the cache simply follows each new version.
        if (versionCache.isFlagSet()) {
            versionCache.value = configVersion;
        } else {
            //进行一次校验，如果版本对不上，则使用缓存中的新版本并上报
            LocalConfigVer currentConfig = getLocalConfigVer();
            // On a mismatch the cache is flagged and holds the new version, so later
            // getLocalConfigVer calls return it instead of the stored value. The mismatch is
            // reported with both versions.
            if (!currentConfig.equals(configVersion)) {
                versionCache.setFlag(true);
                versionCache.value = configVersion;
                PapmUtils.reportMmkvVersionError("configVerError", configVersion.toString(), currentConfig.toString());
            }
        }
        Logger.i(TAG, "local version updated to %s", configVersion.toString());

        return isPutSuccess;
    }
}
