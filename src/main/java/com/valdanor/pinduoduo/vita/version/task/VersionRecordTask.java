/*
 * Writes one version row for a loaded component. run first calls the migration check on the
 * version recorder's recorder. It then builds a VitaVersionInfo from the component info and the
 * loadProcess string, and inserts it through the database provider.
 */
package com.valdanor.pinduoduo.vita.version.task;

import com.valdanor.pinduoduo.arch.vita.database.version.VitaVersionInfo;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.record.version.VitaVersionRecorder;

/**
 * 版本信息写入任务
 */
public final class VersionRecordTask implements Runnable {
    public final LocalComponentInfo componentInfo;
    public final String loadProcess;

    public final VitaVersionRecorder updater;

    public VersionRecordTask(VitaVersionRecorder updater,
                             LocalComponentInfo componentInfo,
                             String loadProcess) {
        this.updater = updater;
        this.componentInfo = componentInfo;
        this.loadProcess = loadProcess;
    }

    @Override
    public void run() {
        // The check runs before the insert on every run, so the row is written after any migration
        // it performs.
        updater.recorder.checkMigration();
        VitaVersionInfo versionInfo = new VitaVersionInfo(componentInfo, loadProcess);
        // Each run inserts one newly built row object.
        updater.databaseProvider.safelyVersionDao().insert(versionInfo);
    }
}
