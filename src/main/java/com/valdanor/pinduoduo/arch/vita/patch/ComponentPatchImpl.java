/*
 * Updates one component either by applying a downloaded diff to the installed copy or by
 * extracting the copy bundled under the assets "component" folder. Both public methods follow one
 * sequence. They take the write lock on this component's lock file, check inputs and versions, and
 * clear the compId work folder under patchDir. They then write the new files there, pass the
 * folder to the component manager's patchUpgrade, release the lock and move the folder to the
 * trash. Every exit after the lock is acquired calls unlockWrite.
 */
package com.valdanor.pinduoduo.arch.vita.patch;

import android.app.PddActivityThread;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.backup.VitaBackupListener;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.lock.VLock;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.module.VersionControl;
import com.valdanor.pinduoduo.arch.vita.utils.Maps;
import com.valdanor.pinduoduo.arch.vita.utils.VersionUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.vita.patch.apply.PatchApplier;

import java.io.File;
import java.io.IOException;

public class ComponentPatchImpl implements ComponentPatch {
    private static final String TAG = "Vita.ComponentPatch";
    public static final String INVALID_DIFF_TYPE = "invalid diff type";
    public static final String DIFF_FILE_NOT_EXIST = "diff file not exist";
    public static final String REMOTE_DIR_NAME_EMPTY = "remote dirName is empty";
    public static final String PATCH_UPGRADE_FAIL = "patch upgrade fail";
    private static final String COMPONENT_ASSET_DIR = "component";
    private static final String BROTLI_ZIP_FILE_SUFFIX = ".br";
    private static final String SEVEN_ZIP_FILE_SUFFIX = ".7z";
    private static final String ZIP_FILE_SUFFIX = ".zip";
    private static final String EMPTY_VERSION = "0.0.0";

    @NonNull
    private final String compId;
    @NonNull
    private final String compIdMd5;
    private final File patchDir;
    @NonNull
    private final VLock vLocker;
    @Nullable
    private final File trashDir;
    /**
     * One applier serves every diff on this component and is handed to the listener through
     * onPatchStart; because both public methods are synchronized, two diffs never use it at once.
     */
    private final PatchApplier patcher;

    public ComponentPatchImpl(@NonNull String compId, @NonNull File patchDir) {
        this.compId = compId;
        this.compIdMd5 = CommandCommands.md5(compId);
        this.patchDir = patchDir;

        // The lock file is named from compIdMd5, so each component gets its own lock file in the
        // lock directory.
        File patchVLockFile = new File(VitaContext.getLockFileDir(), compIdMd5 + "-patch.vlock");
        this.vLocker = VLock.get(patchVLockFile);

        this.trashDir = VitaContext.getVitaFileManager().getTrashDir();
        this.patcher = new PatchApplier(VitaContext.getVitaCipher());
    }

    /**
     * Used after a successful install: the folder is renamed into the trash directory and the
     * trash is cleaned asynchronously, so the caller does not wait for the delete.
     */
    private void cleanTempPatchFile(@NonNull String tmpDirPath) {
        Logger.i(TAG, "cleanTempPatchFile");
        if (tmpDirPath == null) {
            return;
        }
        File dir = new File(tmpDirPath);
        if (!dir.exists()) {
            return;
        }
        File trashDir = VitaContext.getVitaFileManager().getTrashDir();
        // The millisecond suffix keeps repeated moves apart, e.g. foo becomes foo_ plus the
        // current time. The rename result is only logged, so a failed move leaves the folder in
        // place.
        Logger.i(TAG, "patch file rename to trash %s", dir.renameTo(new File(trashDir, dir.getName() + "_" + System.currentTimeMillis())));

        VitaContext.getVitaFileManager().cleanTrashAsync();
    }

    /**
     * Runs before files are written to a work folder. A leftover folder is reported as
     * patchDirNotEmpty and moved to the trash with the same timestamp rename, so that new output
     * does not mix with old files.
     */
    private void ensureEmpty(@NonNull String extraDirAbsPath) {
        File extraDir = new File(extraDirAbsPath);
        if (!extraDir.exists()) {
            return;
        }
        VitaContext.getErrorReporter().onCompUnexpected("patchDirNotEmpty", compId);
        File trashDir = VitaContext.getVitaFileManager().getTrashDir();
        Logger.i(TAG, "patchDir is not empty before patch, path is %s, patch file rename to trash %s", extraDirAbsPath, extraDir.renameTo(new File(trashDir, extraDir.getName() + "_" +
                System.currentTimeMillis())));

        VitaContext.getVitaFileManager().cleanTrashAsync();
    }

    /**
     * A missing local record yields 0.0.0, so a first install is compared against that version
     * instead of failing.
     */
    @NonNull
    private String getLocalCompVer() {
        LocalComponentInfo info = VitaContext.getModuleProvider().localCompInfoManager().getLocalComp(compId);
        if (info == null) {
            return EMPTY_VERSION;
        }
        return info.version;
    }

    /**
     * Returns null for an empty dir name; otherwise it returns the component root joined with the
     * name, e.g. root/foo for foo.
     */
    @Nullable
    private String getLocalComponentAbsPath(@NonNull String dir) {
        if (TextUtils.isEmpty(dir)) {
            Logger.w(TAG, "getLocalComponentAbsPath dir is empty");
            return null;
        }
        return VitaContext.getComponentDir().getAbsolutePath() + File.separator + dir;
    }

    /**
     * A null target is never upgradable; otherwise VersionUtils.leftLargerRightVersion compares
     * the target version with the local one, which is 0.0.0 when no record exists.
     */
    private boolean isVerUpgradable(LocalComponentInfo infoToSet) {
        if (infoToSet == null) {
            return false;
        }
        String localVersion = getLocalCompVer();
        Logger.i(TAG, "compId: %s, version to be set is %s, local version is %s ", compId, infoToSet.version, localVersion);
        return VersionUtils.leftLargerRightVersion(infoToSet.version, localVersion);
    }

    /**
     * Lists the assets component folder on every call and looks for an exact name; a null listing
     * or an IOException both count as absent.
     */
    private boolean validAssetFile(@NonNull String fileName) {
        try {
            //noinspection ConstantConditions
            String[] fileNames = PddActivityThread.currentApplication().getApplicationContext().getAssets().list(COMPONENT_ASSET_DIR);
            if (fileNames == null) {
                return false;
            }
            for (String name : fileNames) {
                if (name.equals(fileName)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            Logger.e(TAG, "fail to verify asset file when decompress Assets component: ", e.getMessage());
            return false;
        }
    }

    /**
     * Installs the bundled copy when the backup version is valid and newer than the local one.
     * Returns true after an install and also when the local copy is already newer. backupListener
     * is called only when extraction is attempted.
     */
    @Override
    public synchronized boolean decompressAssetsComp(@NonNull LocalComponentInfo compInfo, @NonNull VitaBackupListener backupListener) {
        if (!vLocker.tryLockWrite("decompressAssetsComp", 10 * 1000)) {
            Logger.e(TAG, "lock fail, stop decompress");
            return false;
        }

        VersionControl versionControl = VitaContext.getModuleProvider().versionControl();

        String backVersion = VitaContext.getVitaBackup().getBackupCompVersion(compId);
        if (backVersion == null || !versionControl.isValid(compId, backVersion)) {
            Logger.e(TAG, "backup comp version is not valid, compId: %s, version: %s", compId, backVersion);
            VitaContext.getModuleProvider().errorTracker().track(compId, 34, "backup comp version invalid", Maps.create("compVer", backVersion).map());
            vLocker.unlockWrite("decompressAssetsComp");
            return false;
        }

        if (VitaContext.getVitaBackup().isBackupNewerThanLocal(compId)) {
            // This is the same patchDir/compId work folder that upgradeComponent uses, which is
            // why both methods share the lock and clear the folder first.
            String targetDir = patchDir.getAbsolutePath() + File.separator + compId;
            Logger.i(TAG, "extractAssetCompToFile targetDir: %s", targetDir);
            ensureEmpty(targetDir);

            // If no asset matches, EMPTY stays selected and its extract throws, so the catch below
            // reports onFail with "empty extractor".
            Extractor extractor = Extractor.EMPTY;
            backupListener.onStart();
            String fileSuffix = "";
            try {
                // Formats are probed in the order .br, .7z, .zip, then the bare name, and the
                // first match wins: with both foo.br and foo.zip present, brotli is used.
                if (validAssetFile(compId + BROTLI_ZIP_FILE_SUFFIX)) {
                    extractor = Extractor.brotliExtractor;
                    fileSuffix = BROTLI_ZIP_FILE_SUFFIX;
                } else if (validAssetFile(compId + SEVEN_ZIP_FILE_SUFFIX)) {
                    extractor = Extractor.sevenZExtractor;
                    fileSuffix = SEVEN_ZIP_FILE_SUFFIX;
                } else if (validAssetFile(compId + ZIP_FILE_SUFFIX)) {
                    extractor = Extractor.zipExtractor;
                    fileSuffix = ZIP_FILE_SUFFIX;
                } else if (validAssetFile(compId)) {
                    extractor = Extractor.flatExtractor;
                    fileSuffix = "";
                    Logger.i(TAG, "flat assets comp:%s", compId);
                }

                long timeStamp0 = SystemClock.uptimeMillis();
                Logger.i(TAG, "extractAssetCompToFile compKey: %s", compId);
                extractor.extract(COMPONENT_ASSET_DIR + File.separator + compId + fileSuffix, targetDir);

                long cost = SystemClock.uptimeMillis() - timeStamp0;
                Logger.i(TAG, "extractAssetCompToFile finish compKey: %s, cost: %s", compId, cost);
            } catch (Exception e) {
                Logger.e(TAG, "decompressAssetsToPatchDir err:%s", e.getMessage());
                vLocker.unlockWrite("decompressAssetsComp");
                backupListener.onFail(e.getMessage());
                return false;
            }

            boolean upgradeResult = VitaContext.getModuleProvider().compFileSystem().getComponentManager(compId).patchUpgrade(compInfo, targetDir);
            Logger.i(TAG, "compId: %s, decompress assets upgrade result is %s", compId, upgradeResult);
            if (!upgradeResult) {
                vLocker.unlockWrite("decompressAssetsComp");
                backupListener.onFail("decompress upgrade fail");
                return false;
            }
            // The lock is released before onSuccess and before the work folder is moved to the
            // trash.
            vLocker.unlockWrite("decompressAssetsComp");
            backupListener.onSuccess();
            cleanTempPatchFile(targetDir);
            return true;
        }

        // This branch returns true without calling backupListener, so the return value alone does
        // not distinguish it from an install.
        Logger.i(TAG, "local ver is newer than backup ver\uff0c compId: %s", compId);
        vLocker.unlockWrite("decompressAssetsComp");
        return true;
    }

    /**
     * Returns false if the lock is not acquired, which gives no callback, or if a step fails,
     * which gives onPatchFail. Returns true after an install, and also when the target version is
     * not newer, in which case no listener method runs.
     */
    @Override
    public synchronized boolean upgradeComponent(@NonNull String patchFilePath, @NonNull RemoteComponentInfo remoteInfo,
                                                 @NonNull Listener listener) {
        if (!vLocker.tryLockWrite("patchComponent", 10 * 1000)) {
            Logger.e(TAG, "lock fail when patch, stop patch");
            return false;
        }
        File patchFile = new File(patchFilePath);
        // A missing or zero-length diff file fails before any version check or onPatchStart.
        if (!patchFile.exists() || patchFile.length() <= 0) {
            vLocker.unlockWrite("patchComponent");
            listener.onPatchFail(new Exception(DIFF_FILE_NOT_EXIST));
            return false;
        }
        String dirName = remoteInfo.dirName;
        // shouldn't be happened
        if (TextUtils.isEmpty(dirName)) {
            Logger.e(TAG, "[Stop Patch] dirName shouldn't be null.");
            vLocker.unlockWrite("patchComponent");
            listener.onPatchFail(new Exception(REMOTE_DIR_NAME_EMPTY));
            return false;
        }
        LocalComponentInfo localCompInfo = RemoteComponentInfo.toLocalComponentInfo(remoteInfo);
        if (!isVerUpgradable(localCompInfo)) {
            Logger.i(TAG, "local version is larger, stop patch");
            vLocker.unlockWrite("patchComponent");
            return true;
        }

        // The diff is applied against the installed component's own folder when a local record
        // exists; otherwise against the component root joined with the remote dirName.
        String currentCompAbsPath;
        LocalComponentInfo localComp = VitaContext.getModuleProvider().localCompInfoManager().getLocalComp(compId);
        if (localComp != null) {
            currentCompAbsPath = getLocalComponentAbsPath(localComp.dirName);
        } else {
            currentCompAbsPath = VitaContext.getComponentDir().getAbsolutePath() + File.separator + dirName;
        }

        String extraDirAbsPath = patchDir + File.separator + compId;
        ensureEmpty(extraDirAbsPath);
        // onPatchStart fires before diffType is checked, so an empty diffType gives onPatchStart
        // followed by onPatchFail.
        listener.onPatchStart(patcher);
        String diffType = remoteInfo.diffType;
        if (TextUtils.isEmpty(diffType)) {
            Logger.e(TAG, "diff type is empty");
            vLocker.unlockWrite("patchComponent");
            listener.onPatchFail(new Exception(INVALID_DIFF_TYPE));
            return false;
        }
        // Only "br" and "7z" select dedicated appliers; any other non-empty value, such as "zip"
        // or an unknown string, goes to applyZipPatchMemOpt.
        try {
            if ("br".equals(diffType)) {
                patcher.applyBrPatch(currentCompAbsPath, patchFilePath, extraDirAbsPath, remoteInfo.securityLevel,
                        remoteInfo.securityKey);
            } else if ("7z".equals(diffType)) {
                patcher.applySevenZipPatch(currentCompAbsPath, patchFilePath, extraDirAbsPath, remoteInfo.securityLevel,
                        remoteInfo.securityKey);
            } else {
                patcher.applyZipPatchMemOpt(currentCompAbsPath, patchFilePath, extraDirAbsPath,
                        remoteInfo.securityLevel, remoteInfo.securityKey);
            }
            listener.onPatchToExtraDirSucc();
        } catch (Throwable e) {
            Logger.e(TAG, "patch exception", e);
            vLocker.unlockWrite("patchComponent");
            listener.onPatchFail(new RuntimeException(e));
            return false;
        }

        // The work folder is installed with the converted remote info; if this fails, the folder
        // stays in patchDir until the next ensureEmpty.
        boolean upgradeResult = VitaContext.getModuleProvider().compFileSystem().getComponentManager(compId).patchUpgrade(localCompInfo, extraDirAbsPath);
        if (!upgradeResult) {
            vLocker.unlockWrite("patchComponent");
            listener.onPatchFail(new Exception(PATCH_UPGRADE_FAIL));
            return false;
        }

        vLocker.unlockWrite("patchComponent");
        listener.onPatchUpgradeSucc();

        cleanTempPatchFile(extraDirAbsPath);

        return true;
    }
}
