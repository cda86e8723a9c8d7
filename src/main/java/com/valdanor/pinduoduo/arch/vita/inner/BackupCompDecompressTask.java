/*
 * Performs one extraction of a bundled backup component into local storage: applyAssetComps
 * decompresses it, and copyAssetsFlatCompOnDemand copies it as files. Both hold the same lock, so
 * only one attempt runs at a time, and callers who were waiting see the recorded state. While the
 * work runs the key is blacklisted through the Vita manager, and the blacklist entry is removed on
 * every path. After extraction the component index is updated. isSuccess is exposed through
 * getCurrentStatus for BackupCompDecompressControl.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.CompIndexHelper;
import com.valdanor.pinduoduo.arch.vita.backup.VitaBackupMonitor;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 备份组件解压任务
 */
public class BackupCompDecompressTask {
    private static final String TAG = "Vita.BackupCompDecompressTask";

    /**
     * isCompleted marks an attempt as finished or in progress. isSuccess is what callers poll.
     * A thrown exception or a failed decompression resets isCompleted, which allows a retry.
     */
    private final AtomicBoolean isCompleted = new AtomicBoolean(false);
    private final AtomicBoolean isSuccess = new AtomicBoolean(false);
    /**
     * Single lock for both entry methods, so a decompression and a copy on one task never overlap.
     */
    private final Object object = new Object();

    public BackupCompDecompressTask() {

    }

    public boolean applyAssetComps(IVitaComponent backupComp, String assetFileName) {
        synchronized (object) {
            if (backupComp == null || TextUtils.isEmpty(backupComp.uniqueName())) {
                Logger.w(TAG, "applyAssetComps backupComp is null");
                return false;
            }
            String compKey = backupComp.uniqueName();
            // A later caller that was waiting on the lock returns the outcome of the earlier
            // attempt once it has succeeded; after a failure it tries again.
            if (isCompleted.get()) {
                Logger.i(TAG, "copyAssetsDataOnDemand getTask compKey: %s", compKey);
                return isSuccess.get();
            }
            // isCompleted was just read as false under the lock, so this marks the attempt as in
            // progress.
            isCompleted.compareAndSet(false, true);
            boolean result = true;
            try {
                String localVersion = VitaFileManager.get().getVersion(compKey);
                // Extraction happens when the component is absent locally or when
                // largerVersion(local, bundled) holds, meaning the bundled copy is ahead.
                boolean needExtract = !VitaFileManager.get().existInLocal(backupComp) || VitaUtils.largerVersion(localVersion, backupComp.version());
                Logger.i(TAG, "applyAssetComps needExtract: %b compkey: %s", needExtract, compKey);
                if (!needExtract) {
                    // No work needed counts as success, and isCompleted stays true. The finally
                    // block still calls removeBlacklistComps even though the key was never added.
                    isSuccess.set(true);
                    return true;
                }
                long startTime = System.currentTimeMillis();
                VitaContext.getVitaManager().addBlacklistComps(compKey);
                result = VitaContext.getVitaBackup().decompressAssetComp(backupComp, new VitaBackupMonitor(compKey, assetFileName));
                Logger.i(TAG, "applyAssetComps result: %b", result);
                // Timing and the index update run even when result is false.
                BackupCompDecompressControl.reportCostTime(compKey, System.currentTimeMillis() - startTime, backupComp.backupType());
                // The optimize switch chooses between the three-argument updateCompIndex and the
                // four-argument form with null.
                if (ABUtils.openIndexOptimize()) {
                    CompIndexHelper.getInstance().updateCompIndex(backupComp.dirName(), compKey, backupComp.version());
                } else {
                    CompIndexHelper.getInstance().updateCompIndex(backupComp.dirName(), compKey, backupComp.version(), null);
                }
                // isSuccess follows the decompression result. An exception also leaves it
                // false. A failed decompression is tried again by the next caller.
                isSuccess.set(result);
                isCompleted.set(result);
                return result;
            } catch (Throwable throwable) {
                Logger.e(TAG, "applyAssetComps exception", throwable);
                result = false;
                isCompleted.set(false);
                BackupCompDecompressControl.reportDecompressError(compKey, throwable.getMessage(), backupComp.backupType());
            } finally {
                VitaContext.getVitaManager().removeBlacklistComps(compKey);
            }
            // Reached only after an exception, so the value here is false.
            return result;
        }
    }

    /**
     * 将预置组件从assets拷贝至本地组件目录下,同时更新组件信息
     */
    public boolean copyAssetsFlatCompOnDemand(IVitaComponent vitaComponent) {
        synchronized (object) {
            if (vitaComponent == null) {
                Logger.w(TAG, "copyAssetsDataOnDemand vitaComponent is null");
                return false;
            }
            String compKey = vitaComponent.uniqueName();
            if (TextUtils.isEmpty(compKey)) {
                Logger.w(TAG, "copyAssetsDataOnDemand compKey is empty");
                return false;
            }
            // Once an attempt is marked complete, this path returns true at once without copying
            // again.
            if (isCompleted.get()) {
                Logger.i(TAG, "copyAssetsDataOnDemand getTask compKey: %s", compKey);
                return true;
            }
            isCompleted.compareAndSet(false, true);
            try {
                long startTime = System.currentTimeMillis();
                VitaFileManager vitaFileManager = VitaFileManager.get();
                String localVersion = VitaContext.getVitaFileManager().getVersion(compKey);
                // Copying happens only when the bundled version is ahead and backupType is 2.
                // Otherwise nothing is copied, and the call still counts as a success.
                boolean needCopy = VitaUtils.largerVersion(localVersion, vitaComponent.version());
                if (needCopy && vitaComponent.backupType() == 2) {
                    Logger.i(TAG, "copyAssetsDataOnDemand need copy : %s", compKey);
                    // The blacklist entry is removed even if copyFile or upsertComponent
                    // throws.
                    VitaContext.getVitaManager().addBlacklistComps(compKey);
                    try {
                        // Copies from asset path "component/<key>" to "<componentDir>/<dirName>".
                        // For example, key "x" with dirName "d" copies "component/x" to ".../d". A
                        // false result becomes an IOException so the outer catch reports it.
                        if (!vitaFileManager.copyFile("component" + File.separator + compKey, vitaFileManager.getComponentDir().getAbsolutePath() + File.separator + vitaComponent.dirName())) {
                            throw new IOException("copyFile fail, compKey: " + compKey);
                        }
                        // The local record is upserted only after the files are copied.
                        vitaFileManager.upsertComponent(LocalComponentInfo.fromVitaComponent(vitaComponent));
                    } finally {
                        VitaContext.getVitaManager().removeBlacklistComps(compKey);
                    }
                    if (ABUtils.openIndexOptimize()) {
                        CompIndexHelper.getInstance().updateCompIndex(vitaComponent.dirName(), compKey, vitaComponent.version());
                    } else {
                        CompIndexHelper.getInstance().updateCompIndex(vitaComponent.dirName(), compKey, vitaComponent.version(), null);
                    }
                }
                isSuccess.set(true);
                long costTime = System.currentTimeMillis() - startTime;
                BackupCompDecompressControl.reportCostTime(compKey, costTime, vitaComponent.backupType());
                Logger.i(TAG, "copyAssetsDataOnDemand cost time: %d", costTime);
                return true;
            } catch (Throwable throwable) {
                Logger.e(TAG, "copyAssetsDataOnDemand exception", throwable);
                // Clears completion so the next caller retries; isSuccess is left as it was.
                isCompleted.set(false);
                BackupCompDecompressControl.reportDecompressError(compKey, throwable.getMessage(), vitaComponent.backupType());
            }
            return false;
        }
    }

    public boolean getCurrentStatus() {
        return isSuccess.get();
    }
}
