/*
 * Restores configuration at startup from an encrypted asset bundled with the app. loadBackupConfig
 * reads the asset for the current environment, decrypts it with an AES key taken from
 * RemoteConfig.provider, and hands the plaintext to ConfigFacade.initCache. With it go the
 * part-backup flag from backupMetaSupplier and a ConfigBackupTask carrying the still-encrypted
 * bytes and the caller's callback. Each stage's duration is logged through StartupUtils, and a
 * failure to read or decrypt ends the call with an exception.
 */
package com.valdanor.pinduoduo.arch.config.newstartup;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.e.a.settings.ConfigFacade;
import com.valdanor.pinduoduo.apollo.startup.ConfigBackupTask;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.internal.StartupUtils;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;

import app.obtedor.util.PapmUtils;

import java.io.IOException;
import java.io.Serializable;

import javax.crypto.spec.SecretKeySpec;

public class ConfigInitializerV2 {
    public final ConfigFacade configStore = ConfigFacade.getInstance();

    /**
     * Reads the JSON metadata asset for the current environment and parses it into
     * BackupConfigMeta; a null read, a null parse or an IOException all yield
     * BackupConfigMeta.empty(), whose isPartBackup is false.
     */
    public final Supplier<BackupConfigMeta> backupMetaSupplier = Functions.cache(new Supplier<BackupConfigMeta>() {
        @Override
        public BackupConfigMeta get() {
            String name = Foundation.instance().environment().isProd() ? "A94/CDA" : "3BB/CDA";
            BackupConfigMeta backupConfigMeta;
            try {
                byte[] raw = ConfigUtils.readAssetBytes(name);
                if (raw != null) {
                    backupConfigMeta = GsonUtil.fromJson(new String(raw), BackupConfigMeta.class);
                    if(null != backupConfigMeta){
                        Logger.i("Apollo.ConfigInitializerV2", "BackupConfigMeta: " + backupConfigMeta.toString());
                    }
                    else{
                        backupConfigMeta = BackupConfigMeta.empty();
                    }
                }
                else{
                    Logger.e("Apollo.ConfigInitializerV2", "read empty backupMeta info");
                    backupConfigMeta = BackupConfigMeta.empty();
                }
            } catch (IOException e) {
                Logger.e("Apollo.ConfigInitializerV2", "read backupMeta fail.", e);
                backupConfigMeta = BackupConfigMeta.empty();
            }

            return backupConfigMeta;
        }

    });


    /**
     * Throws IOException when the asset is missing or empty, and a plain Exception when decryption
     * yields nothing, including when no key is available; initCache is reached only after both
     * checks pass.
     */
    public void loadBackupConfig(@NonNull ConfigReadyCallback configReadyCallback) throws Exception{
        long readTs = SystemClock.elapsedRealtime();
        String path = Foundation.instance().environment().isProd() ? "A94/A25" : "3BB/A25";
        byte[] backupConfig = new byte[0];
        // A read IOException is only logged here, so that the emptiness check below turns it into
        // the thrown IOException.
        try {
            backupConfig = ConfigUtils.readAssetBytes(path);
        } catch (IOException e) {
            Logger.e("Apollo.ConfigInitializerV2", "process Backup fail", e);
        }
        // Costs are logged before each check, so a failing stage still records its time.
        StartupUtils.logStartupCost("read_asset_config", readTs);

        if (backupConfig == null || backupConfig.length <= 0) {
            throw new IOException("readAssetConfig fails");
        }

        long decryptTs = SystemClock.elapsedRealtime();
        byte[] decryptBackupConfig = new byte[0];

        String key = RemoteConfig.provider.getNameAt(2);


        if (TextUtils.isEmpty(key)) {
            PapmUtils.reportErrorCode(ErrorCode.GetSecretKeyFail.code, "get assets secret key empty", null, null);
            Logger.e("Apollo.ConfigInitializerV2", "get secret key empty");
        } else {
            // The key bytes come from String.getBytes() with the platform default charset and
            // become the AES key spec used with the default IV.
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
            decryptBackupConfig = ConfigUtils.decryptWithDefaultIv(backupConfig, spec);
        }
        StartupUtils.logStartupCost("decrypt_local_config",
                decryptTs);
        if (decryptBackupConfig == null || decryptBackupConfig.length <= 0) {
            throw new Exception("decrypt backupConfig fails.");
        }


        long initTs = SystemClock.elapsedRealtime();
        // initCache gets the decrypted bytes, while ConfigBackupTask gets the original encrypted
        // bytes along with this initializer and the callback.
        configStore.initCache(decryptBackupConfig, backupMetaSupplier.get().isPartBackup, new ConfigBackupTask(this, backupConfig, configReadyCallback));
        StartupUtils.logStartupCost("config_in_memory_provider_init",
                initTs);
    }

    /**
     * Gson-mapped metadata of the bundled backup; the private constructor leaves construction to
     * Gson and to empty().
     */
    public static class BackupConfigMeta implements Serializable {
        @NonNull
        @SerializedName("cv")
        public String cv;

        @NonNull
        @SerializedName("cvv")
        public String cvv;

        @SerializedName("isPartBackup")
        public boolean isPartBackup;

        private BackupConfigMeta() {
        }

        @NonNull
        public static BackupConfigMeta empty() {
            return new BackupConfigMeta();
        }

        @NonNull
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("BackupConfigMeta{");
            sb.append("cv='").append(cv).append('\'');
            sb.append(", cvv='").append(cvv).append('\'');
            sb.append(", isPartBackup='").append(isPartBackup).append('\'');
            sb.append('}');
            return sb.toString();
        }

    }

    public static interface ConfigReadyCallback {
        void onInitCode(InitCode code);
    }

    /**
     * Values reported through ConfigReadyCallback.onInitCode.
     */
    public enum InitCode {
        Start,
        ReadyToUpdate,
    }
}
