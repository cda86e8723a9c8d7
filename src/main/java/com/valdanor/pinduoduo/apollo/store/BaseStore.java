/*
 * Keeps config entries of type T in memory as suppliers built by the subclass's createSupplier.
 * Behind that cache sit a key-value ConfigStore from createStore and an encrypted file holding the
 * full data as JSON. handleMigrateResponse writes a server response to the key-value store,
 * rewrites the file and stamps a new update time. getValue compares that stamp with
 * lastUpdateTime, dropping the cache when they differ. It then tries the cache, then the key-value
 * store, and finally loads the whole file through loadDataToCache. Loading the file also queues a
 * StoreUpdateTask that resyncs the key-value store from it. Results and failures go to the
 * abstract hooks.
 */
package com.valdanor.pinduoduo.apollo.store;

import android.app.PddActivityThread;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.localfile.LocalFileInfo;
import com.valdanor.pinduoduo.apollo.localfile.LocalInfoUtil;
import com.valdanor.pinduoduo.apollo.value.ConfigValue;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.apollo.task.ReportUtils;
import com.valdanor.pinduoduo.config.model.ConfigState;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.spec.SecretKeySpec;

import app.obtedor.util.PapmUtils;

public abstract class BaseStore<T> {
    private static final String TAG = "Apollo.BaseStore";
    /**
     * Maps each key to its supplier. Entries are filled by fillValueCache, loadFileCache and
     * getValue, and the whole map is cleared by getValue when the stored update time changes.
     */
    public Map<String, Supplier<T>> valueCache = new ConcurrentHashMap<>();
    /**
     * Set once loadDataToCache has tried the file, even when it was empty, so later misses do not
     * reread it. getValue resets it, and it also serves as the monitor for loading and resetting
     * the cache.
     */
    public final AtomicBoolean cacheLoaded = new AtomicBoolean();
    /**
     * Last seen value stored under updateTimeKey. It starts empty, so the first getValue that
     * finds a nonempty stored time clears the cache.
     */
    public String lastUpdateTime = "";
    /**
     * True only while fullUpdateStore runs. StoreUpdateTask checks it and skips its resync.
     */
    public boolean updating = false;
    public boolean hasLocalData;
    public boolean isAb;
    /**
     * Neither key is assigned here. getValue and handleMigrateResponse use them as keys in the
     * PapmUtils config instance.
     */
    public String updateFlagKey;
    public String updateTimeKey;
    /**
     * After a migrate, the cache is updated in place only when this flag is set.
     */
    public ConfigValue updateGate;
    public final Object migrateLock = new Object();
    public final Object timeLock = new Object();
    /**
     * Supplies the process lock that fullUpdateStore takes and releases around its writes.
     */
    public com.valdanor.pinduoduo.apollo.task.FileLockHelper loadTracker;
    public Supplier<ConfigStore> storeSupplier;

    /**
     * createStore runs from the superclass constructor, so a subclass's own field initializers
     * have not run yet when it is called.
     */
    public BaseStore() {
        if (storeSupplier == null) {
            storeSupplier = createStore();
        }
    }

    public abstract void reportEmptyLocal(String msg);

    public abstract void onLoadFinished(boolean success, String msg, boolean isInit, boolean memory);

    public abstract void onStoreError(int errorId);

    public abstract void onSaveError(String msg);

    public abstract void onSizeMatched();

    public abstract void reportKeyErrors(Set<String> keys);

    public abstract long getUpdateTime();

    public abstract void setLoadState(boolean initData, boolean waiting, boolean ready);

    public abstract void applyState(ConfigState configState, boolean isRetry);

    public abstract boolean isSkipLocal();

    public abstract Supplier<ConfigStore> createStore();

    public abstract Supplier<T> createSupplier(String key, String value);


    /**
     * A null key array counts as a match. Otherwise any difference is reported: for example, 120
     * stored keys against 118 response entries calls onStoreError(0) and sends both sizes in the
     * reports.
     */
    public final void checkMmkvSize(Map map, boolean isRetry, boolean isAb) {
        String[] keys = storeSupplier.get().getAllKeys();

        if (keys == null || keys.length == map.size()) {
            onSizeMatched();
        } else {
            Logger.i(TAG, "respondMigrateHandle mmkv size: " + keys.length +
                    " response size: " + map.size() + " isRetry: " + isRetry);
            onStoreError(0);
            Map<String, String> errInfo = new HashMap<>();
            errInfo.put("ab_mmkv_size", keys.length + "");
            errInfo.put("ab_response_size", map.size() + "");
            Map<String, String> tag = new HashMap<>();
            tag.put("type", "save_failed_ab_report");
            tag.put("is_ab", isAb + "");
            tag.put("is_retry", isRetry + "");
            ReportUtils.reportImmediately(11096L, tag, errInfo, null);
            ReportUtils.reportImmediatelyPmm(20013L, tag, errInfo, null);
        }
    }


    /**
     * In incremental mode, deleted keys are removed before dataMap is written, so a key present in
     * both ends up cached. In full mode delList is ignored and cached keys absent from dataMap
     * stay.
     */
    public final void updateCache(Map<String, String> dataMap, Set<String> delList, boolean incrementUpdate) {
        if (incrementUpdate) {
            for (String key : delList) {
                if (TextUtils.isEmpty(key)) {
                    Logger.w(TAG, "dataMap key is empty");
                    continue;
                }
                valueCache.remove(key);
            }
            fillValueCache(dataMap, valueCache);
            Logger.i(TAG, "Increment update cache, mValueCacheMap size: %s", valueCache.size());
        } else {
            fillValueCache(dataMap, valueCache);
            Logger.i(TAG, "full update cache, mValueCacheMap size: %s", valueCache.size());
        }
    }

    /**
     * Empty keys are skipped. An existing entry is replaced by a fresh supplier built from the new
     * string value.
     */
    public final void fillValueCache(Map<String, String> dataMap, Map<String, Supplier<T>> targetMap) {
        for (String key : dataMap.keySet()) {
            if (TextUtils.isEmpty(key)) {
                Logger.w(TAG, "dataMap key is empty");
                continue;
            }
            targetMap.put(key, createSupplier(key, dataMap.get(key)));
        }
    }

    /**
     * The JSON goes into an encrypted file chosen by isAb. Only after that write succeeds are the
     * "mango" directory cleaned, old files deleted and the first-full-update preference set. On
     * IOException none of those steps run and onSaveError gets the message.
     */
    public final void saveFullFile(Map<String, String> dataMap, String key) {
        String rawData = GsonUtil.toJson(dataMap);
        if (TextUtils.isEmpty(rawData)) {
            Logger.i(TAG, "fullSaveFile rawData is empty");
            return;
        }
        try {
            LocalInfoUtil.saveEncryptedData(isAb ? "187EF4436122D1CC2F40DC2B92F0EBA0" : "B0AB0254BD58EB87EAEE3172BA49FEFB",
                    rawData.getBytes(), key);
            CommandCommands.cleanDirectory(PddActivityThread.getApplication().getDir("mango", Context.MODE_PRIVATE), "BS");
            LocalInfoUtil.deleteUselessFiles();
            Logger.i(TAG, "use new file, is ab file ? " + isAb);
            String keyName = isAb ? "ab_has_full_update" : "exp_has_full_update";
            if (!com.valdanor.pinduoduo.apollo.update.PrefUtils.getBoolean(keyName)) {
                Logger.i(TAG, "fullSaveFile first full update isAB: " + isAb);
                com.valdanor.pinduoduo.apollo.update.PrefUtils.putBoolean(keyName, true);
            }
        } catch (IOException e) {
            onSaveError(e.getMessage());
            Logger.e(TAG, "saveFile full update exception: ", e);
        }
    }

    /**
     * Returns null when the file yields no text. A parsed map that is null or empty is returned as
     * it is.
     */
    public final Map<String, String> loadLocalDataMap() {
        String dataStr = loadLocalFile();
        float gray;
        if (!TextUtils.isEmpty("0")) {
            try {
                gray = Float.parseFloat("0");
            } catch (NumberFormatException e) {
                Logger.w("NumberUtils", e);
                gray = 0.0F;
            }
        } else {
            gray = 0.0F;
        }
        // gray bucket taken from the md5 of the device id
        String grayKey = "open_report_local_data_empty" + Foundation.instance().appTools().deviceId();
        String md5 = "";
        if (!TextUtils.isEmpty(grayKey)) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(grayKey.getBytes());
                String hex = "";
                for (byte b : digest) {
                    // Masking with 0xff turns a signed byte into 0..255, and single digits are
                    // zero-padded (0x0a gives "0a"), so every byte adds two hex characters.
                    String part = Integer.toHexString(b & 0xff);
                    if (part.length() == 1) {
                        part = "0" + part;
                    }
                    hex = hex + part;
                }
                md5 = hex;
            } catch (Exception e) {
                Logger.e("Apollo.StartupCost", "md5 exception", e);
            }
        }
        // String.hashCode can be negative and Java's % keeps the sign, so -37 becomes 63. This
        // keeps the bucket in 0..99.
        int bucket = md5.toUpperCase().hashCode() % 100;
        if (bucket < 0) {
            bucket += 100;
        }
        Logger.i("Apollo.Mutil", "isInGray bucket: " + bucket + " gray: " + gray);
        boolean report = bucket < gray * 100.0F;
        if (TextUtils.isEmpty(dataStr)) {
            if (report) {
                reportEmptyLocal("update load local data empty");
            }
            return null;
        }
        Map<String, String> map = (Map<String, String>) GsonUtil.fromJsonWithType(dataStr,
                new TypeToken<Map<String, String>>() {
                }.getType());
        if ((map == null || map.isEmpty()) && report) {
            reportEmptyLocal("parse load old data empty");
        }
        return map;
    }

    /**
     * True only when a file name is registered for this store's id and that file exists with
     * nonzero length.
     */
    public boolean hasBottomFile() {
        Logger.i(TAG, "check has bottom file");
        String fileName = LocalInfoUtil.getLocalFileName(isAb ? "187EF4436122D1CC2F40DC2B92F0EBA0" : "B0AB0254BD58EB87EAEE3172BA49FEFB");
        if (fileName == null) {
            return false;
        }
        File file = new File(fileName);
        return file.exists() && file.length() != 0;
    }

    /**
     * Returns -100 at once when the store reports version -100. A write that is not dirty is
     * retried once, and the retry's result is returned, so a failed retry gives -1.
     */
    public final int saveToKv(String name, String value, boolean retry) {
        ConfigState configState = storeSupplier.get().putEntry(name, value);
        // applyState sees every attempt, so a write that is retried passes two states to it.
        applyState(configState, retry);
        if (configState.version == -100) {
            return -100;
        }
        if (!configState.dirty) {
            Logger.i(TAG, "saveToKv key:" + name + " is not success, code: "
                    + configState.version + " isRetry: " + retry);
            if (retry) {
                return -1;
            }
            return saveToKv(name, value, true);
        }
        return 0;
    }

    /**
     * Reads a LocalFileInfo JSON record from the "base-support" store, under the same id that
     * saveFullFile uses. Its secretKey bytes become the AES key for the file at filePath. A
     * missing record or path gives null.
     */
    public final String loadLocalFile() {
        String dataStr = null;
        try {
            ConfigStore store = RemoteConfig.provider.supplierOf("base-support", true).get();
            String key = isAb ? "187EF4436122D1CC2F40DC2B92F0EBA0" : "B0AB0254BD58EB87EAEE3172BA49FEFB";
            String jsonStr = store.getString(key, "");
            LocalFileInfo localFileInfo = GsonUtil.fromJson(jsonStr, LocalFileInfo.class);
            if (localFileInfo != null) {
                String filePath = localFileInfo.filePath;
                String secretKey = localFileInfo.secretKey;
                SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
                if (filePath != null) {
                    File file = new File(filePath);
                    byte[] content = ConfigUtils.readFileBytes(file);
                    Logger.i(TAG, "load new data size: " + content.length);
                    byte[] rawData = ConfigUtils.decryptWithDefaultIv(content, secretKeySpec);
                    if (rawData != null) {
                        dataStr = new String(rawData);
                    } else {
                        // Deleting both the file and its record means later loads return null
                        // instead of failing to decrypt the same file again.
                        Logger.e(TAG, "decrypt failed, delete file");
                        CommandCommands.deleteFile(file, "BS");
                        store.remove(key);
                    }
                }
            }
        } catch (Exception e) {
            PapmUtils.reportErrorCode(ErrorCode.LoadDataError.code, e.getMessage(), isAb ? "ab" : "exp", null);
            Logger.e(TAG, "loadLocalFile exception: ", e);
        }

        return dataStr;
    }

    /**
     * Reduces saveToKv's result to 0, -1 or -100, and calls onStoreError(4) for either failure.
     */
    public final int saveValue(String key, String value) {
        int code = saveToKv(key, value, false);
        if (code != 0) {
            onStoreError(4);
            return code == -100 ? -100 : -1;
        }
        return 0;
    }

    /**
     * Takes the process lock, waiting for it only when initData is true. Keys in the store that
     * are missing from dataMap are removed. Then changed, nonempty values are written, and the
     * method returns the set of removed and written keys.
     */
    public final synchronized Set<String> fullUpdateStore(Map<String, String> dataMap, boolean initData, long needUpdateTime) {
        if (initData) {
            loadTracker.createProcessLock();
        } else {
            loadTracker.createProcessLockNotWait();
        }
        // A resync from older data is dropped when the store has been updated since. For example,
        // needUpdateTime 1000 against a current update time 1500 releases the lock and returns
        // null. This return sits before the try, so it releases the lock itself.
        if (!initData && getUpdateTime() > needUpdateTime) {
            loadTracker.releaseProcessLock();
            return null;
        }
        updating = true;
        try {
        String[] ks = storeSupplier.get().getAllKeys();
        Set<String> hasChange = new HashSet<>();

        int remove = 0;
        if (ks != null) {
            Logger.i(TAG, "fullUpdateStoreMMKV mmkv key size: " + ks.length + " responseMap size: " + dataMap.size());
            for (String key : ks) {
                if (key != null && !dataMap.containsKey(key)) {
                    storeSupplier.get().remove(key);
                    hasChange.add(key);
                    remove++;
                }
            }
        }
        Logger.i(TAG, "remove key num: " + remove + " isAb: " + isAb +
                " isNetUpdate: " + initData);

        int kv = 0;
        int code;
        Set<String> errorCode = new HashSet<>();
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();

            // Entries with an empty key or value, or whose value equals the stored one, cause no
            // write. An empty value for a stored key also leaves that stored key untouched.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) ||
                    TextUtils.equals(value, storeSupplier.get().getString(key, null))) {
                continue;
            }
            code = saveValue(key, value);
            if (code != 0) {
                errorCode.add(String.valueOf(code));
            }
            // Writing stops at the first -100, and that key is not added to hasChange. Keys that
            // failed with -1 are still counted as changed.
            if (code == -100) {
                break;
            }
            hasChange.add(key);
            kv++;
        }

        reportKeyErrors(errorCode);

        Logger.i(TAG, "writeKvNum: " + kv);
        return hasChange;
        } finally {
            updating = false;
            loadTracker.releaseProcessLock();
        }
    }

    /**
     * Double-checked on cacheLoaded, so only one thread reads the file until getValue resets the
     * flag.
     */
    public final void loadDataToCache(final boolean initData) {
        if (cacheLoaded.get()) {
            return;
        }
        synchronized (cacheLoaded) {
            if (cacheLoaded.get()) {
                return;
            }

            Logger.i(TAG, "loadDataToCache start load data");
            // The update time is read before the file so that the queued StoreUpdateTask can
            // discard its resync if a newer update lands first.
            long updateTime = getUpdateTime();
            String dataStr = loadLocalFile();
            if (TextUtils.isEmpty(dataStr)) {
                onLoadFinished(false, "local data empty", initData, true);
                cacheLoaded.set(true);
                hasLocalData = false;
                Logger.w(TAG, "loadDataToCache dataStr is empty");
            } else {
                Logger.w(TAG, "loadDataToCache dataStr from file");
                loadFileCache(dataStr, initData, updateTime);
                cacheLoaded.set(true);
            }
        }
        Logger.i(TAG, "loadDataToCache end load data");
    }

    /**
     * The key-value resync is queued on the BS pool before the cache is filled. The cache is
     * filled from the file data whatever that task later does.
     */
    public final void loadFileCache(String dataStr, boolean initData, long time) {
        Map<String, String> dataMap = (Map<String, String>) GsonUtil.fromJsonWithType(dataStr,
                new TypeToken<Map<String, String>>() {
                }.getType());
        if (dataMap == null || dataMap.isEmpty()) {
            Logger.w(TAG, "loadFileCache dataMap is empty");
            hasLocalData = false;
            onLoadFinished(false, "parse local data empty", initData, false);
            return;
        }
        ThreadPoolDelegate.InstanceHolder.INSTANCE.execute(ThreadBiz.BS,
                "RemoteConfig#asynUpdateMMKV", new StoreUpdateTask(this, dataMap, time));
        for (String key : dataMap.keySet()) {
            if (TextUtils.isEmpty(key)) {
                Logger.w(TAG, "loadFileCache key is empty");
                continue;
            }
            valueCache.put(key, createSupplier(key, dataMap.get(key)));
        }
        hasLocalData = true;
        onLoadFinished(true, "", initData, false);
    }

    /**
     * Returns null when there is no store, when the key-value value is empty, or on any Throwable.
     */
    public Supplier<T> getValue(String key) {
        if (storeSupplier == null) {
            return null;
        }
        try {
            boolean skipLocal;
            synchronized (timeLock) {
                // A different stored update time means another update has been saved. The cache is
                // cleared and cacheLoaded reset, so later reads rebuild it.
                String tmpUpdateTime = PapmUtils.getConfigInstance().getString(updateTimeKey, "");
                boolean updateTimeEquals = TextUtils.equals(lastUpdateTime, tmpUpdateTime);
                if (!updateTimeEquals) {
                    Logger.i(TAG, "updateTime: %s, lastUpdateTime: %s", lastUpdateTime, tmpUpdateTime);
                    lastUpdateTime = tmpUpdateTime;
                    valueCache.clear();
                    synchronized (cacheLoaded) {
                        cacheLoaded.set(false);
                    }
                }
            }
            Supplier<T> valueSupplier = valueCache.get(key);
            if (valueSupplier != null) {
                return valueSupplier;
            }
            boolean initData = false;
            skipLocal = isSkipLocal();
            String value = null;
            if (!skipLocal) {
                ConfigState configState = storeSupplier.get().getEntry(key, null);
                // A read whose state is not dirty counts as failed. It falls back to the file,
                // with initData true.
                if (!configState.dirty) {
                    Logger.e(TAG, "getAbValue put read failed : " + key + " code: " + configState.version);
                    onStoreError(4);
                    initData = true;
                    skipLocal = true;
                } else {
                    setLoadState(true, false, false);
                    value = (String) configState.payload;
                    skipLocal = false;
                }
            }
            if (skipLocal) {
                synchronized (cacheLoaded) {
                    setLoadState(false, cacheLoaded.get(), hasLocalData);
                }
                loadDataToCache(initData);
                return valueCache.get(key);
            }

            // A key-value miss does not fall back to the file; it returns null.
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            synchronized (key) {
                // Checked again inside the lock, so two threads missing at once share one
                // supplier.
                if (valueCache.containsKey(key)) {
                    return valueCache.get(key);
                } else {
                    Supplier<T> supplier = createSupplier(key, value);
                    valueCache.put(key, supplier);
                    return supplier;
                }
            }
        } catch (Throwable throwable) {
            Logger.e(TAG, "getAbValue exception", throwable);
            return null;
        }
    }

    /**
     * The isAb parameter shadows the field. Reports use the parameter, while saveFullFile and
     * loadLocalDataMap read the field.
     */
    public synchronized Pair<Supplier<ConfigStore>, Set<String>> handleMigrateResponse(boolean isAb, Map<String, String> dataMap, Set<String> deletedKeys,
                                                   boolean incrementUpdate, String key) {
        Logger.i(TAG, "respondMigrateHandle isAb: " + isAb);
        if (storeSupplier == null) {
            storeSupplier = createStore();
        }
        Set<String> hasChange = new HashSet<>();
        try {
            // The empty block only waits until no other thread holds migrateLock.
            synchronized (migrateLock) {
            }
            Logger.i(TAG, "respondMigrateHandle isIncrement: " + incrementUpdate + " mValueCacheMapSize: " + valueCache.size());
            // The update flag is set before anything is written.
            PapmUtils.getConfigInstance().putBoolean(updateFlagKey, true);
            PapmUtils.reportSaveStart(isAb);

            if (incrementUpdate) {
                Map<String, String> localDataMap = loadLocalDataMap();
                // With no usable local file, only the key-value store is updated and no file is
                // rewritten.
                final boolean emptyLocal = localDataMap == null || localDataMap.isEmpty();

                for (Object deletedEntry : deletedKeys) {
                    String deletedKey = (String) deletedEntry;
                    storeSupplier.get().remove(deletedKey);
                    if (!emptyLocal) {
                        localDataMap.remove(deletedKey);
                    }
                    hasChange.add(deletedKey);
                }

                final Set<String> errorCode = new HashSet<>();
                int code = 0;
                Iterator iterator = dataMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (entry != null && !(TextUtils.isEmpty((String) entry.getKey()) || TextUtils.isEmpty((String) entry.getValue()))) {
                        hasChange.add((String) entry.getKey());
                        // Once a write returns -100, later entries are no longer written. They are
                        // still added to hasChange and to the local map, so the file saved below
                        // includes them.
                        if (code != -100) {
                            code = saveValue((String) entry.getKey(), (String) entry.getValue());
                        }
                        if (code != 0) {
                            errorCode.add(String.valueOf(code));
                        }
                        if (!emptyLocal) {
                            localDataMap.put((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                }
                reportKeyErrors(errorCode);
                if (!emptyLocal) {
                    saveFullFile(localDataMap, key);
                }
            } else {
                long start = System.currentTimeMillis();
                // Passing initData true makes fullUpdateStore wait for the process lock and skip
                // its time check, so it does not return null here.
                hasChange = fullUpdateStore(dataMap, true, this.getUpdateTime());
                saveFullFile(dataMap, key);
                long cost = System.currentTimeMillis() - start;
                Logger.i(TAG, "respondMigrateHandle cost time: " + cost);
            }

            // When the gate flag is off, the cache is not updated here. The new update time
            // written below makes getValue clear it instead.
            if (updateGate.isFlagSet()) {
                synchronized (cacheLoaded) {
                    updateCache(dataMap, deletedKeys, incrementUpdate);
                }
            }

            Logger.i(TAG, " response map size: " + dataMap.entrySet().size()
                    + "  mValueCacheMap size: " + valueCache.size());
        } catch (Throwable throwable) {
            Logger.e(TAG, "respondMigrateHandle exception", throwable);
            HashMap<String, String> error = new HashMap<>();
            error.put("report_error", throwable.getMessage());
            ReportUtils.reportImmediately(10465L, null, error, null);
            PapmUtils.reportUpdateFail(isAb, null, throwable.getMessage(), "save_error");
        }

        if (!incrementUpdate) {
            Map<String, String> errInfo = new HashMap<>();
            errInfo.put("ab_response_size", dataMap.size() + "");
            errInfo.put("is_ab", isAb + "");
            Map<String, String> tag = new HashMap<>();
            tag.put("type", "save_ab_report");
            ReportUtils.reportImmediately(11096L, tag, errInfo, null);
            ReportUtils.reportImmediatelyPmm(20013L, tag, errInfo, null);
            getUpdateTime();
            checkMmkvSize(dataMap, false, isAb);
        }

        // Writing the current time here makes getValue calls in this process clear their cache on
        // their next call.
        synchronized (timeLock) {
            long saveTime = System.currentTimeMillis();
            Logger.i(TAG, "updateTime: %s, saveTime: %s", lastUpdateTime, saveTime);
            PapmUtils.getConfigInstance().putString(updateTimeKey, String.valueOf(saveTime));
        }
        synchronized (migrateLock) {
            RemoteConfig.isFlagSet(isAb ? 1 : 3);
        }
        return new Pair<>(storeSupplier, hasChange);
    }

}
