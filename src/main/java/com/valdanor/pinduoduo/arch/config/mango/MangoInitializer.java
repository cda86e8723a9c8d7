/*
 * Decides at startup how the config bundled in the app's assets relates to the locally stored
 * config: write the preset, merge the two, or keep local data. usePreset compares the local config
 * version with the cv in the preset metadata and records its choice through
 * ConfigUpgradeMode.setMode: 0 for writing the preset, 1 for keeping local data, 2 for merging.
 * Preset metadata is parsed lazily through presetMetaSupplier, and readPresetConfig supplies the
 * preset body. Both pick the test or production asset folder from the environment.
 */
package com.valdanor.pinduoduo.arch.config.mango;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.config.mango.bean.ConfigBean;
import com.valdanor.pinduoduo.arch.config.mango.bean.FullValue;
import com.valdanor.pinduoduo.arch.config.mango.bean.LocalConfigVer;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.Loggers;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;

import lib.platform.core.config.impl.helper.ConfigUtils;
import lib.platform.core.config.impl.helper.LocalPrefs;
import lib.platform.core.config.impl.mango.local.LocalConfigStore;
import lib.platform.core.config.impl.mango.manager.ConfigManager;
import lib.platform.core.config.impl.mango.util.ConfigCodec;
import lib.platform.core.config.impl.mango.util.ConfigUpgradeMode;
import lib.platform.core.config.impl.mango.util.ConfigVersion;
import lib.platform.core.foundation.logging.util.CoroutineUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MangoInitializer {
    public Loggers.TagLogger logger = CoroutineUtils.tagLogger("Mango.MangoInitializer");

    public Supplier<Gson> gsonSupplier = Foundation.instance().resourceSupplier().safeGson();
    public final ConfigManager presetStore = ConfigManager.getInstance();

    /**
     * Builds the preset metadata from a JSON asset. A missing asset or an IOException gives an
     * empty meta, but Gson can return null for empty text and that null is returned as is, which
     * is why usePreset checks for null.
     */
    public final Supplier<PresetConfigMeta> presetMetaSupplier = Functions.cache(new Supplier<PresetConfigMeta>() {
        @Override
        public PresetConfigMeta get() {
            PresetConfigMeta presetMeta;
            String asset = "mango_preset_config_test/mango_config_meta.json";
            if (Foundation.instance().environment().isProd()) {
                asset = "mango_preset_config/mango_config_meta.json";
            }
            try {
                byte[] assetBytes = ConfigCodec.readAsset(asset);
                if (assetBytes != null) {
                    String presetMetaStr = new String(assetBytes);
                    presetMeta = gsonSupplier.get().fromJson(presetMetaStr, PresetConfigMeta.class);
                    if (presetMeta != null) {
                        logger.i("PresetConfigMeta: " + presetMeta.toString());
                    }
                } else {
                    logger.e("read empty presetMeta info");
                    presetMeta = PresetConfigMeta.empty();
                }
            } catch (IOException e) {
                logger.e("read presetMeta fail.", e);
                presetMeta = PresetConfigMeta.empty();
            }
            return presetMeta;
        }
    });

    public void usePreset() {
        LocalConfigVer localConfigVer = LocalConfigStore.getInstance().localVersion();
        // 是否有预置配置
        boolean shouldWritePreConfig = false;
        // 是否Merge本地配置和预置配置
        boolean shouldMergeLocalInPre = false;
        // Without a valid local version the preset-writing path is taken without looking at the
        // metadata.
        if (!localConfigVer.isValid()) {
            logger.i("localCv is empty or inValid");
            shouldWritePreConfig = true;
        } else {
            // An unusable preset leaves local config in place and returns before any mode is set.
            if (presetMetaSupplier.get() == null || !presetMetaSupplier.get().cvParser.get().isValid()) {
                logger.i("Preset is invalid");
                return;
            } else {
                // 1. 比较版本号
                ConfigVersion localCv = localConfigVer.getParser().get();
                ConfigVersion preCv = presetMetaSupplier.get().cvParser.get();
                // Local at or above the preset keeps local config, which ends in mode 1.
                if (localCv.equals(preCv) || localCv.isAtLeast(preCv)) {
                    logger.i("localCv >= presetCv");
                } else {
                    shouldWritePreConfig = true;
                    // 2. 已更新App，需要更新预置配置
                    if (ConfigUtils.versionCode(preCv.value()) > ConfigUtils.versionCode(localCv.value()) && ConfigUtils.versionCode(presetMetaSupplier.get().cvv) < ConfigUtils.versionCode(LocalConfigStore.getInstance().localVersion().cvv)) {
                        logger.i("presetCv and localCv has different appVer, Merge config");
                        shouldMergeLocalInPre = true;
                    } else {
                        logger.i("presetCv is larger than local");
                    }
                }
            }
        }

        if (shouldMergeLocalInPre) {
            ConfigUpgradeMode.setMode(2);
            long startTimestamp = SystemClock.elapsedRealtime();
            // Preset entries go in first and local ones are put over them by key. A local entry
            // that passes its app version limit replaces the preset entry, while one that fails
            // leaves the preset value.
            Map<String, FullValue> allConfigs = new HashMap<>();
            // 读预置的config
            byte[] assetConfig = readPresetConfig(true);
            ConfigBean assetBean = assetConfig == null ? null : gsonSupplier.get().fromJson(new String(assetConfig), ConfigBean.class);
            if (assetBean != null && assetBean.configs != null) {
                allConfigs.putAll(assetBean.configs);
            }
            // 读本地的config
            byte[] localConfig = LocalConfigStore.getInstance().configBytes(true);
            ConfigBean localBean = gsonSupplier.get().fromJson(new String(localConfig), ConfigBean.class);
            if (localBean != null && localBean.configs != null) {
                // 只merge版本内的本地配置
                for (Map.Entry<String, FullValue> entry : localBean.configs.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().meetAppVerLimit()) {
                        allConfigs.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // The merged map goes to the preset store as configs; unlike the write path, no
            // encrypted bytes are saved and no applied-version marker is written.
            presetStore.store.applyConfigs(allConfigs, null);
            ConfigUtils.reportCost("merge_local_in_preset", startTimestamp);
        } else {
            if (shouldWritePreConfig) {
                ConfigUpgradeMode.setMode(0);
                long startTime = SystemClock.uptimeMillis();
                String lastPresetAppVer = LocalPrefs.instance().getString("key_last_apply_preset_app_version", "");
                String presetAppVer = Foundation.instance().appTools().versionName();
                // The marker holds the app versionName whose preset was last applied, so while it
                // is kept the preset is written at most once per app version.
                if (presetAppVer.equals(lastPresetAppVer)) {
                    logger.i("Preset has been applied before, skip #usePreset. lastPresetAppVer: %s; processName: %s", lastPresetAppVer, Foundation.instance().appTools().processName());
                    return;
                }
                // The raw encrypted bytes are kept so they can be saved unchanged below, while the
                // decrypted copy is applied to the store.
                byte[] encryptedAssetBytes = readPresetConfig(false);
                if (encryptedAssetBytes == null || encryptedAssetBytes.length <= 0) {
                    logger.e("read empty assetConfig");
                    return ;
                }
                byte[] assetConfig = ConfigCodec.decrypt(encryptedAssetBytes);
                if (assetConfig == null || assetConfig.length <= 0) {
                    logger.e("decrypt presetConfig fail.");
                    return;
                }
                // 写预置文件到本地
                presetStore.store.applyPreset(assetConfig, null);
                // The marker is written before the bytes are saved, so a failed save, which is
                // only logged, causes no retry on the next start with the same versionName.
                LocalPrefs.instance().put("key_last_apply_preset_app_version", presetAppVer);
                logger.i("Save Preset config into Local. process: " + Foundation.instance().appTools().processName());
                try {
                    // 写入预置的
                    LocalConfigStore.getInstance().saveBytes(encryptedAssetBytes, true, presetMetaSupplier.get().cv, presetMetaSupplier.get().cvv);
                } catch (Throwable t) {
                    logger.e("Save preset Error: " + t.getMessage());
                }
                long delta = SystemClock.uptimeMillis() - startTime;
                logger.i("init config by Preset config. cost: " + delta);
            } else {
                // Reached only when local config is at or above the preset, so nothing is written.
                ConfigUpgradeMode.setMode(1);
            }
        }
    }

    /**
     * Reads the preset config asset and decrypts it on request. The result starts as an empty
     * array and on an IOException keeps its last assigned value, so a failed read gives an empty
     * array; without decryption, a null from readAsset is returned as is.
     */
    public final byte[] readPresetConfig(boolean shouldDecrypt) {
        String asset = "mango_preset_config_test/mango_config.json";
        if (Foundation.instance().environment().isProd()) {
            asset = "mango_preset_config/mango_config.json";
        }
        byte[] assetConfig = new byte[0];
        try {
            assetConfig = ConfigCodec.readAsset(asset);
            if (shouldDecrypt) {
                assetConfig = ConfigCodec.decrypt(assetConfig);
            }
        } catch (IOException ex) {
            logger.i("process Preset fail", ex);
        }
        return assetConfig;
    }

    public static class PresetConfigMeta implements Serializable {

        @SerializedName("cv")
        public String cv;

        @SerializedName("cvv")
        public String cvv;

        /**
         * A missing cv parses as version "0", which is also what an empty meta yields.
         */
        public Supplier<ConfigVersion> cvParser = Functions.cache(new Supplier<ConfigVersion>() {
            @Override
            public ConfigVersion get() {
                return cv != null ? new ConfigVersion(cv) : new ConfigVersion("0");
            }
        });

        public static PresetConfigMeta empty() {
            return new PresetConfigMeta();
        }

        @NonNull
        @Override
        public String toString() {
            return "PresetConfigMeta{" +
                    "cv='" + cv + '\'' +
                    ", cvv=" + cvv +
                    '}';
        }

    }

}
