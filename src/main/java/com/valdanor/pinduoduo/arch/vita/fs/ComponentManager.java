/*
 * Guards one component's files with a VLock kept in the lock directory and named by the MD5 of the
 * component id, and hands out readable views of the installed component. getReadableComp may first
 * extract a newer backup, then takes the read lock, checks version validity and file integrity
 * against a cached md5checker, and either returns a ReadableVitaComp that keeps the lock until it
 * is released or unlocks and returns null. Updates take the shared gc lock in read mode before
 * this component's write lock and release both together; deletes take only the write lock.
 * patchUpgrade moves a patched directory into place and records the new local info only after MD5
 * validation passes.
 */
package com.valdanor.pinduoduo.arch.vita.fs;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.arch.vita.IVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.comp.CompReadErrorMonitor;
import com.valdanor.pinduoduo.arch.vita.fs.comp.CompReadListener;
import com.valdanor.pinduoduo.arch.vita.fs.comp.ReadableVitaComp;
import com.valdanor.pinduoduo.arch.vita.fs.comp.ReadableVitaCompImpl;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.fs.lock.VLock;
import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.module.VersionControl;
import com.valdanor.pinduoduo.arch.vita.utils.FileUtils;
import com.valdanor.pinduoduo.arch.vita.utils.Maps;
import com.valdanor.pinduoduo.arch.vita.utils.Md5CheckerReader;
import com.valdanor.pinduoduo.arch.vita.utils.VersionUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.vita.patch.inner.Md5Checker;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class ComponentManager {
    public static final String TAG = "Vita.ComponentManager";

    // 用于标识本地组件内部是否完整
    public static final int READ_VALIDATE_FILE_LENGTH = 0;       // 检查组件文件长度
    public static final int READ_VALIDATE_MD5 = 1;               // 检查组件文件MD5

    /**
     * Limits validateType in getReadableComp to the two constants above; with source retention
     * this is only a lint check.
     */
    @IntDef({READ_VALIDATE_FILE_LENGTH, READ_VALIDATE_MD5})
    @Retention(RetentionPolicy.SOURCE)
    public @interface READ_VALIDATE_TYPE{

    }

    @NonNull
    private final String compId;
    @NonNull
    private final String compIdMd5;
    /**
     * This component's read/write lock; uninstallComp deletes its backing file after a successful
     * removal.
     */
    @NonNull
    private final VLock vLocker;
    /**
     * Parsed md5checker files keyed by component version, so repeated reads of one version parse
     * the file once.
     */
    @NonNull
    private final Map<String, Md5Checker> md5CheckerMap = new HashMap<>();
    /**
     * Used only to post the ten-minute report for a read lock that has not been released.
     */
    @NonNull
    private final ThreadHandler handler = HandlerBuilder.obtain(ThreadBiz.BS);


    @NonNull
    private final ComponentFileSystem compFileSystem;

    @NonNull
    private final IVitaFileManager vitaFileManager;
    @NonNull
    private final LocalCompInfoManager localCompInfoManager;
    private final VersionControl versionControl;
    /**
     * When true, a failed integrity check neither unlocks nor deletes, and the component is still
     * returned.
     */
    private final boolean isValidWhiteComp;

    public ComponentManager(@NonNull ComponentFileSystem compFileSystem, @NonNull LocalCompInfoManager localCompInfoManager, @NonNull IVitaFileManager vitaFileManager,
                            @NonNull String compId, boolean isValidWhiteComp) {
        this.compFileSystem = compFileSystem;
        this.localCompInfoManager = localCompInfoManager;
        this.vitaFileManager = vitaFileManager;
        this.compId = compId;
        // Used in lock file names, both here and in deleteVLockFile, so both refer to the same
        // files.
        this.compIdMd5 = CommandCommands.md5(compId);

        vLocker = VLock.get(new File(VitaContext.getLockFileDir(), compIdMd5 + ".vlock"));

        versionControl = VitaContext.getModuleProvider().versionControl();
        this.isValidWhiteComp = isValidWhiteComp;
    }

    /**
     * 取组件读锁，返回ReadableComponent对象。
     *
     * @return ReadableComponent对象
     */
    @Nullable
    public ReadableVitaComp getReadableComp(@NonNull final CompReadListener readListener, @READ_VALIDATE_TYPE int validateType, boolean needCheckVersionValid, boolean deleteIfInvalid) {
        readListener.onReadBegin(compId);
        // 检查当前线程是否是在主线程获取Vita组件文件目录
        mainThreadWarningCheck(compId);
        // 如果备份存在且版本比本地版本高，则解压出备份组件
        boolean tryExtractBackup = tryExtractBackup(compId);
        // The two readings bracket the lock acquisition, and their difference is passed to
        // onReadLocalCompExist.
        final long beforeReadTime = SystemClock.currentThreadTimeMillis();
        vLocker.lockRead("getReadableComponent");
        final long afterReadTime = SystemClock.currentThreadTimeMillis();
        // Read only after the read lock is held, so an update holding the write lock can't change
        // it during this read.
        LocalComponentInfo localComp = VitaContext.getVitaFileManager().getLocalComponent(compId);

        // Each early return must unlock here, because the caller gets no object to release.
        if (localComp == null) {
            vLocker.unlockRead("getReadableComponent");
            return null;
        }
        if (needCheckVersionValid && !versionControl.isValid(localComp.uniqueName, localComp.version)) {
            Logger.w(TAG, "getReadableComponent, compId: %s, version: %s not valid by version control", localComp.uniqueName, localComp.version);
            vLocker.unlockRead("getReadableComponent");
            return null;
        }
        readListener.onReadLocalCompExist(compId, localComp.version, tryExtractBackup,afterReadTime - beforeReadTime);
        // Created before validation so the listener can be given it on a failure as well.
        final ReadableVitaComp readableComp = new ReadableVitaCompImpl(this, localComp);
        Md5Checker md5Checker = getMd5Checker(localComp.version);

        // 如果该版本md5checker为null，则认为完整性异常，释放组件锁读锁，主动调用删除组件方法删除异常组件，上报异常组件
        if (md5Checker == null) {
            CompReadErrorMonitor.onReadValidateFail(compId, "md5Checker is null");
            readListener.onReadValidateFail(compId, readableComp);
            vLocker.unlockRead("getReadableComponent");
            // The read lock is released first because uninstallComp takes this component's write
            // lock through tryLockDelete.
            if (deleteIfInvalid) {
                VitaContext.getModuleProvider().errorTracker().track(compId, 32);
                VitaContext.getVitaManager().uninstallComp(compId);
            }
            return null;
        }

        readableComp.setMd5Checker(md5Checker);
        Pair<Boolean, String> result;

        // Any value other than READ_VALIDATE_MD5 falls back to the file-length check.
        if (validateType == READ_VALIDATE_MD5) {
            result = md5Checker.validateMd5(readableComp.getFilesDir());
        } else {
            result = md5Checker.validateFileLength(readableComp.getFilesDir());
        }

        // 调试，校验组件完整性
        Logger.v(TAG, "compId: %s, read validate result: %s, validate type: %s", compId, result.first, validateType);
        // A whitelisted component that fails falls through with the read lock still held and is
        // returned; onReadValidatePass is not called for it.
        if (!result.first) {
            CompReadErrorMonitor.onReadValidateFail(compId, result.second);
            readListener.onReadValidateFail(compId, readableComp);
            /*
             * 若一个组件校验失败，而且这个组件不在白名单中才删除组件和上, 若在白名单中无需删除
             */
            if (!isValidWhiteComp) {
                vLocker.unlockRead("getReadableComponent");
                if (deleteIfInvalid) {
                    VitaContext.getModuleProvider().errorTracker().track(compId, 31);
                    VitaContext.getVitaManager().uninstallComp(compId);
                }
                Logger.w(TAG, "compId: %s integrity verification fail!", compId);
                return null;
            }
        } else {
            readListener.onReadValidatePass(compId, readableComp);
        }

        // 读锁超时未释放时上报
        final Throwable unReleaseTimeoutToken = new Throwable();
        // 10 * 60 * 1000 = 600000 ms, so the report fires ten minutes of uptime after the read
        // unless onRelease cancels it first.
        handler.handler.postAtTime(() -> CompReadErrorMonitor.onReadUnReleaseTimeout(compId, unReleaseTimeoutToken), unReleaseTimeoutToken, SystemClock.uptimeMillis() + 10 * 60 * 1000L);
        readableComp.addListener(new ReadableVitaComp.Listener() {
            @Override
            public void onRelease(ReadableVitaComp readableComp) {
                // Removing by token cancels only this read's pending timeout report.
                handler.handler.removeCallbacksAndMessages(unReleaseTimeoutToken);
                readListener.onReadRelease(compId, readableComp);
            }

            @Override
            public void unReleaseWhenFinalize(ReadableVitaComp readableComp) {
                // Reports the unreleased read, then releases it so that the read lock doesn't stay
                // held.
                CompReadErrorMonitor.onReadUnReleaseWhenFinalize(readableComp.getCompId());
                readableComp.release();
            }
        });
        return readableComp;
    }

    /**
     * 上读锁
     *
     * @param token 日志标记(取锁方)
     */
    public void lockRead(@NonNull String token) {
        // 检查当前线程是否是在主线程获取Vita组件文件目录
        mainThreadWarningCheck(compId);
        // Blocking; every call must be matched by unlockRead.
        vLocker.lockRead(token);
    }

    /**
     * 上写锁
     *
     * @param token 日志标记(取锁方)
     */
    public void lockUpdate(@NonNull String token) {
        // 检查当前线程是否是在主线程获取Vita组件文件目录
        mainThreadWarningCheck(compId);
        // Order is gc read lock, then component write lock; unlockUpdate releases both.
        compFileSystem.getGCLock().lockRead(token);
        vLocker.lockWrite(token);
    }

    /**
     * 加写锁后将patch目录移入组件目录，md5校验通过后新增或升级本地组件数据
     *
     * @param localCompInfo 本地组件信息数据对象
     * @param patchDirPath patch后的组件目录
     * @return 是否成功
     */
    public boolean patchUpgrade(LocalComponentInfo localCompInfo, String patchDirPath) {
        // The 1000 ms budget covers both locks; on failure no files are touched.
        if (!tryLockUpdate("upgradePatchComp", 1000L)) {
            Logger.e(TAG, "try lock write failed, stop patch");
            return false;
        }
        String destinationPath = VitaContext.getComponentDir() + File.separator + localCompInfo.dirName;
        File destinationFile = new File(destinationPath);
        // Ensures the target directory exists before the move.
        if (!destinationFile.exists()) {
            destinationFile.mkdirs();
        }
        boolean result = FileUtils.moveFolder(patchDirPath, destinationPath);
        Logger.i(TAG, "compId: %s, rename from patch dir result is %s", compId, result);
        // On a failed move the locks are released and a patchRenameFail event is reported.
        if (!result) {
            Logger.e(TAG, "rename file fail");
            unlockUpdate("upgradePatchComp");
            VitaContext.getErrorReporter().onCompUnexpected("patchRenameFail", localCompInfo.uniqueName);
            return false;
        }

        // The checker is read from the directory just moved in, so the patch is validated against
        // the checker it shipped with.
        String md5CheckerFilePath = new File(new File(VitaContext.getVitaFileManager().getComponentDir(), localCompInfo.dirName),
                compId + ".md5checker").getAbsolutePath();
        Md5Checker md5Checker = Md5CheckerReader.parseMd5Checker(md5CheckerFilePath);
        // A missing or unparseable checker aborts with the locks released and no error report.
        if (md5Checker == null) {
            unlockUpdate("upgradePatchComp");
            Logger.e(TAG, "md5 checker is null");
            return false;
        }
        // 把patch后的组件与包含md5的本地组件进行校验
        Pair<Boolean, String> md5Result = md5Checker.validateMd5(destinationFile);

        Logger.i(TAG, "compId: %s, md5 check result is %s", compId, md5Result.first);

        if (!md5Result.first) {
            Logger.e(TAG, "md5 check exception");
            unlockUpdate("upgradePatchComp");
            Map<String, String> error = Maps.create("errMsg", md5Result.second).map();
            VitaContext.getErrorReporter().onCompUnexpected("patchMd5CheckFail", localCompInfo.uniqueName, error);
            return false;
        }
        Logger.i(TAG, "compId: %s, md5 check result is true", compId);
        // Local info is recorded only after validation and while the write lock is still held, so
        // readers never see it paired with unverified files.
        boolean addOrUpgradeResult = VitaContext.getModuleProvider().localCompInfoManager().addOrUpgradeLocalComp(localCompInfo);
        // Both locks are released whatever addOrUpgradeLocalComp returns.
        unlockUpdate("upgradePatchComp");

        return addOrUpgradeResult;
    }

    /**
     * 检查备份，若备份版本比本地版本高则解压
     *
     * @return true 成功解压， false 没有提取
     */
    public boolean tryExtractBackup(@NonNull String compId) {
        IVitaComponent ivitaComp = VitaContext.getVitaBackup().getBackupComp(compId);
        // With no backup there is nothing to extract.
        if (ivitaComp == null) {
            return false;
        }

        // 查询本地是否存在该组件包
        LocalComponentInfo localComponent = VitaContext.getVitaFileManager().getLocalComponent(compId);

        if (localComponent != null) {
            // Without a local copy the backup is always extracted; with one, extraction requires
            // VersionUtils.largerVersion(local, backup) to be true.
            if (!VersionUtils.largerVersion(localComponent.version, ivitaComp.version())) {
                return false;
            }
        }

        // getReadableComp calls this before it takes the read lock.
        boolean extractResult = VitaContext.getVitaManager().decompressCompOnDemand(compId, "manual_sync");
        Logger.i(TAG, "finish extract backup: %s, result: %s", compId, extractResult);

        return extractResult;
    }

    /**
     * 尝试上锁以进行Delete操作
     *
     * @param token 加锁标识
     * @return true 上写锁成功 false 上写锁失败
     */
    public boolean tryLockDelete(@NonNull String token, long millis) {
        // Unlike an update, a delete doesn't take the gc lock.
        return vLocker.tryLockWrite(token, millis);
    }

    /**
     * 尝试上锁以进行Update操作
     *
     * @param token 加锁标识
     * @return true 上写锁成功 false 上写锁失败
     */
    public boolean tryLockUpdate(@NonNull String token) {
        // Non-blocking variant of the two-lock update acquisition.
        boolean locked = compFileSystem.getGCLock().tryLockRead(token);
        if (locked) {
            if (vLocker.tryLockWrite(token)) {
                return true;
            }
            // Gives back the gc read lock when the write lock fails, so a failed attempt holds
            // nothing.
            compFileSystem.getGCLock().unlockRead(token);
        }
        return false;
    }

    /**
     * 尝试上锁以进行Update操作
     *
     * @param token 加锁标识
     * @return true 上写锁成功 false 上写锁失败
     */
    public boolean tryLockUpdate(@NonNull String token, long millis) {
        long start = SystemClock.uptimeMillis();
        boolean locked = compFileSystem.getGCLock().tryLockRead(token, millis);
        if (locked) {
            // The write lock gets whatever is left of the budget; e.g. millis 1000 with 300 ms
            // spent on the gc lock leaves 700 ms.
            long remainingMillis = millis - (SystemClock.uptimeMillis() - start);
            if (vLocker.tryLockWrite(token, remainingMillis)) {
                return true;
            }
            // Gives back the gc read lock when the write lock fails, so a failed attempt holds
            // nothing.
            compFileSystem.getGCLock().unlockRead(token);
        }
        return false;
    }

    /**
     * Returns true only when a local record existed and was removed; blacklisted ids and lock
     * timeouts return false.
     */
    public boolean uninstallComp() {
        Logger.i(TAG, "uninstall comp: " + compId, new Throwable());
        // 检查是否属于组件黑名单
        if (VitaContext.getVitaManager().getBlacklistComps().contains(compId)) {
            Logger.i(TAG, "[Stop Remove] Blacklist component: %s won't do Remove", compId);
            return false;
        }

        String token = "uninstallComp";
        if (tryLockDelete(token, 2000L)) {
            LocalComponentInfo compInfo = localCompInfoManager.removeLocalComp(compId);
            // The write lock covers only the removal of the local record; file cleanup and
            // lock-file deletion run after it is released.
            unlockDelete(token);
            // No record means nothing was installed, so no cleanup is done.
            if (compInfo != null) {
                vitaFileManager.cleanByCompKey(compInfo.uniqueName, compInfo.dirName, compInfo.version, "deleteCompByBiz");
                deleteVLockFile();
                return true;
            } else {
                return false;
            }
        } else {
            Logger.w(TAG, "uninstall comp:%s info try lock delete fail", compId);
            // A lock timeout is only logged and tracked; the component stays installed.
            VitaContext.getModuleProvider().errorTracker().track(compId, 36);
        }
        return false;
    }

    private void deleteVLockFile(){
        // Removes both the component lock file and its "-patch" companion from the lock directory.
        File lockFile = new File(VitaContext.getLockFileDir(), compIdMd5 + ".vlock");
        File patchLockFile = new File(VitaContext.getLockFileDir(), compIdMd5 + "-patch.vlock");
        CommandCommands.deleteFile(lockFile, "BS");
        CommandCommands.deleteFile(patchLockFile, "BS");
    }
    /**
     * 解开读锁, 必须保证加锁和解锁代码的一致性
     *
     * @param token 加锁标识
     */
    public void unlockRead(@NonNull String token) {
        vLocker.unlockRead(token);
    }

    /**
     * 解开写锁, 必须保证加锁和解锁代码的一致性
     *
     * @param token 加锁标识
     */
    public void unlockUpdate(@NonNull String token) {
        // Mirror of lockUpdate: releases the gc read lock and the component write lock together.
        compFileSystem.getGCLock().unlockRead(token);
        vLocker.unlockWrite(token);
    }

    public void unlockDelete(@NonNull String token) {
        // Releases only the write lock, because tryLockDelete takes nothing else.
        vLocker.unlockWrite(token);
    }

    @Nullable
    private Md5Checker getMd5Checker(@NonNull String version) {
        // A cached checker is returned without touching the disk.
        Md5Checker md5Checker = md5CheckerMap.get(version);
        if (md5Checker != null) {
            return md5Checker;
        }

        // The current local record supplies the directory that holds the md5checker file.
        LocalComponentInfo localComp = VitaContext.getVitaFileManager().getLocalComponent(compId);
        if (localComp == null) {
            return null;
        }

        String md5CheckerFilePath = new File(new File(VitaContext.getVitaFileManager().getComponentDir(), localComp.dirName),
                compId + ".md5checker").getAbsolutePath();
        md5Checker = Md5CheckerReader.parseMd5Checker(md5CheckerFilePath);
        // A failed parse is not cached, so the next call for that version tries again.
        if (md5Checker != null) {
            md5CheckerMap.put(version, md5Checker);
        }

        return md5Checker;
    }

    private void mainThreadWarningCheck(@NonNull  String compId) {
        // 检查当前线程是否是在主线程获取Vita组件文件目录
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CompReadErrorMonitor.onReadInMainThread(compId);
        }
    }
}
