/*
 * Writes the config bytes to the local config file as a backup, unless the backup metadata marks
 * it partial, and then signals the callback that config is ready to update. The metadata supplier
 * is called again for each field it needs.
 */
package com.valdanor.pinduoduo.apollo.startup;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.e.a.localcache.LocalConfigFile;
import com.valdanor.pinduoduo.arch.config.newstartup.ConfigInitializerV2;

/**
 * 将配置数据保存为本地备份，完成后通知回调
 */
public class ConfigBackupTask implements ConfigListener {

    public final ConfigInitializerV2 initializer;

    public final byte[] bytes;

    public final ConfigInitializerV2.ConfigReadyCallback callback;

    public ConfigBackupTask(ConfigInitializerV2 initializer, byte[] bytes, ConfigInitializerV2.ConfigReadyCallback callback) {
        this.initializer = initializer;
        this.bytes = bytes;
        this.callback = callback;
    }

    public void saveBackup() {
        // The finally block always reports ReadyToUpdate, even when the save throws or is skipped.
        try {
            if (!initializer.backupMetaSupplier.get().isPartBackup) {
                LocalConfigFile.getInstance().saveData(bytes, true, initializer.backupMetaSupplier.get().cv, initializer.backupMetaSupplier.get().cvv);
            } else {
                // A partial backup is not saved. Only a log line is written.
                Logger.i("Apollo.ConfigInitializerV2", "useBackup is part backup");
            }
        } catch (Throwable e) {
            // Only the message is logged. The error is not rethrown, so saveBackup returns
            // normally.
            Logger.e("Apollo.ConfigInitializerV2", "Save backup Error: " + e.getMessage());
        } finally {
            callback.onInitCode(ConfigInitializerV2.InitCode.ReadyToUpdate);
        }
    }

}  // end class [ConfigBackupTask]
