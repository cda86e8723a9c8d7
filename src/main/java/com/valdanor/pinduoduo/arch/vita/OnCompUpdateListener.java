/*
 * Bridges LocalCompInfoManager change events to simple per-component hooks. Each of the four final
 * Listener methods submits a task (install, downgrade, uninstall or upgrade) to the shared
 * thread-pool delegate, built with this listener and the LocalComponentInfo records. Subclasses
 * override only the String-based hooks they need; the rest stay empty.
 */
package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.vita.task.DowngradeTask;
import com.valdanor.pinduoduo.vita.task.InstallTask;
import com.valdanor.pinduoduo.vita.task.UninstallTask;
import com.valdanor.pinduoduo.vita.task.UpgradeTask;

public abstract class OnCompUpdateListener implements LocalCompInfoManager.Listener {
    /**
     * Empty by default, like the other three hooks, so subclasses need not override all of them.
     */
    public void onCompInstall(@NonNull String compId, @NonNull String version, boolean success) {

    }

    public void onCompUpgrade(@NonNull String compId, @NonNull String fromVersion, @NonNull String toVersion, boolean success) {

    }

    public void onCompUninstall(@NonNull String compId, @NonNull String version, boolean success) {

    }

    public void onCompDowngrade(@NonNull String compId, @NonNull String fromVersion, @NonNull String toVersion, boolean success) {

    }

    @Override
    public final void onCompAdd(@NonNull LocalComponentInfo localComponentInfo, boolean isMerge) {
        // Runs under ThreadBiz.BS via executeReserved; all four bridge methods use this same task
        // name.
        ThreadPoolDelegate.Holder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "CompUpdateListener#onCompInstall", new InstallTask(this, localComponentInfo, isMerge));
    }

    @Override
    public final void onCompDowngrade(@NonNull LocalComponentInfo oldInfo, @NonNull LocalComponentInfo newInfo, boolean isMerge) {
        // Passes the old and new records and the isMerge flag unchanged to DowngradeTask.
        ThreadPoolDelegate.Holder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "CompUpdateListener#onCompInstall", new DowngradeTask(this, oldInfo, newInfo, isMerge));
    }

    @Override
    public final void onCompRemove(@NonNull LocalComponentInfo localComponentInfo, boolean isMerge) {
        ThreadPoolDelegate.Holder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "CompUpdateListener#onCompInstall", new UninstallTask(this, localComponentInfo, isMerge));
    }

    @Override
    public final void onCompUpgrade(@NonNull LocalComponentInfo oldInfo, @NonNull LocalComponentInfo newInfo, boolean isMerge) {
        // Follows the same pattern as downgrade, with UpgradeTask receiving the old and new
        // records.
        ThreadPoolDelegate.Holder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "CompUpdateListener#onCompInstall", new UpgradeTask(this, oldInfo, newInfo, isMerge));
    }
}
