/*
 * Downloads remote component packages through IrisDownloadService and applies them locally, either
 * as a diff patch or as a full package, from one lazily created singleton. downloadList records
 * each batch's pending components per directory. download then picks a (url, sign) pair from a
 * fallback chain, checks it against any queued task, and serializes the whole CompDownloadInfo
 * into the request so that onReceive can rebuild it when the shared callback fires. A successful
 * download runs patchDownloadedComp on FsOperationExecutor, which does version checks, a signature
 * check, startPatch's preconditions and then innerPatch's call into the component patcher.
 * Download errors, signature mismatches and several patch-stage failures go through retryDownload,
 * which moves to the next URL in the chain until none is left. Task ids and the per-directory
 * pending sets live in the MMKV store, and results reach the registered listeners and
 * VitaManagerImpl.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.app.PddActivityThread;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;
import com.valdanor.basiccomponent.irisinterface.downloader.IrisConnectType;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.CompIndexHelper;
import com.valdanor.pinduoduo.arch.vita.IFetcherListener;
import com.valdanor.pinduoduo.arch.vita.VitaManagerImpl;
import com.valdanor.pinduoduo.arch.vita.annotation.FsSingleThread;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.constants.VitaConstants;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.executor.FsOperationExecutor;
import com.valdanor.pinduoduo.arch.vita.fs.executor.FsOperationRunnable;
import com.valdanor.pinduoduo.arch.vita.listener.VitaDownloadListener;
import com.valdanor.pinduoduo.arch.vita.listener.VitaPatchListener;
import com.valdanor.pinduoduo.arch.vita.model.CompDownloadInfo;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.patch.ComponentPatch;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ApmTool;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.GsonUtils;
import com.valdanor.pinduoduo.arch.vita.utils.KeyValues;
import com.valdanor.pinduoduo.arch.vita.utils.SafeUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.patch.callback.ProcessCallback;
import com.valdanor.pinduoduo.vita.patch.apply.PatchApplier;
import com.valdanor.pinduoduo.vita.patch.exception.VitaPatchIOException;
import com.valdanor.pinduoduo.vita.patch.exception.VitaPatchSecureException;
import com.valdanor.pinduoduo.vita.patch.exception.ZipPatchException;

import app.download.iris.CallerInfo;
import app.download.iris.DownloadRequest;
import app.download.iris.DownloadResponse;
import app.download.iris.IrisCaller;
import app.download.iris.IrisDownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.iris.support.IrisCleanup;

public class VitaDownloaderV2 {

    private static final String TAG = "Vita.VitaDownloaderV2";
    /**
     * Prefix of the MMKV key that stores the downloader caller id for a component. For uniqueName
     * foo the key is vita-comp-foo; download writes it and queryDownloadInfoByTag reads it back.
     */
    private static final String DOWNLOAD_COMP_TAG_PREFIX = "vita-comp-";
    /**
     * URL suffixes that innerPatch maps to the component's diffType. The .br suffix is only
     * accepted while brAvailable is set.
     */
    private static final String BR_SUFFIX = ".br";
    private static final String Z7_SUFFIX = ".7z";
    private static final String ZIP_SUFFIX = ".zip";
    /**
     * Prefix of the MMKV key that holds, for each directory name, the set of uniqueNames from the
     * latest downloadList batch that are not yet patched. When that set is empty,
     * cleanIfAllTaskFinish cleans the directory.
     */
    private static final String DOWNLOAD_COMPONENTS = "vita_downloading_components_";

    /**
     * Message fragments matched by substring in isDiskFull and isReadOnlySystem. A patch exception
     * whose message contains any of them is tracked once per component and version, not on every
     * occurrence.
     */
    private static final String NO_SPACE = "No space left on device";
    private static final String NO_SPACE_OVERFLOW = "Disk space overflow";
    private static final String NO_SPACE_WRITE_FAILED = "write failed: ENOSPC (No space left on device)";
    private static final String NO_SPACE_OPEN_FAILED = "open failed: ENOSPC (No space left on device)";
    private static final String READ_ONLY_SYSTEM = "Read-only file system";
    private static final String PERMISSION_DENIED = "Permission denied";

    /**
     * Business channel set on every DownloadRequest this class builds.
     */
    public static final String DOWNLOAD_VITA_CHANNEL = "vita_download_channel";
    /**
     * Used to rebuild CompDownloadInfo from a task's appData JSON, in onReceive and in
     * checkDownloadQueue.
     */
    private final Gson gson = new Gson();

    /**
     * Volatile so that the double-checked locking in get() never hands out a partly constructed
     * instance.
     */
    private static volatile VitaDownloaderV2 INSTANCE;
    private final IrisDownloadService downloadManager;
    /**
     * Keys built by getSingleDownloadError for download errors that have already been tracked.
     * Only HTTP-range errors consult this set, so each such error is tracked once per component,
     * version and code pair. Entries are only ever added, so the set lasts for the singleton's
     * lifetime.
     */
    private final Set<String> singleReportDownloadError = new HashSet<>();
    /**
     * Keys built by getSingleExceptionKey for disk-full or read-only patch exceptions that have
     * already been tracked. needToTrack consults this set, so a repeat of the same message for the
     * same component and version is not tracked again.
     */
    private final Set<String> singleReportException = new HashSet<>();
    /**
     * Plain lists changed by the add/remove methods. Each notifier iterates over a copy, so a
     * listener may remove itself during a callback without a ConcurrentModificationException.
     */
    private final List<VitaDownloadListener> downloadListeners = new ArrayList<>();
    private final List<VitaPatchListener> patchListeners = new ArrayList<>();

    /**
     * One static status shared by all callers. patchDownloadedComp calls startUpdate before
     * verifying and patching, and clears it in its finally block; every
     * onCompUpdateFinish(CompDownloadInfo, ...) call also clears it.
     */
    private static final UpdateStatus updateStatus = new UpdateStatus();

    /**
     * One callback object serves every new caller and every resume in checkDownloadQueue. Progress
     * is ignored and completion goes to onReceive, which recovers the component from
     * response.appData, so the callback holds no per-task state.
     */
    private final DownloadCallback<DownloadResponse> mIrisDownloadCallback = new DownloadCallback<DownloadResponse>() {

        @Override
        public void onProgress(long current, long total) {
        }

        @Override
        public void onCompleted(@Nullable DownloadResponse response) {
            onReceive(response);
        }
    };

    private final VitaFileManager vitaFileManager;
    private final IVitaMMKV mmkv;
    /**
     * Read once at construction from IrisCleanup.enabled. When it is false, acquireNextDownloadUrl
     * skips br URLs in its first pick, and innerPatch does not accept a .br URL as a diff type.
     */
    private final boolean brAvailable;

    private VitaDownloaderV2() {
        downloadManager = IrisDownloadService.getInstance();
        vitaFileManager = VitaFileManager.get();
        mmkv = vitaFileManager.getMmkv();
        brAvailable = IrisCleanup.enabled;
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static VitaDownloaderV2 get() {
        if (INSTANCE == null) {
            synchronized (VitaDownloaderV2.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VitaDownloaderV2();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Chooses the next (url, sign) pair based on the patch type of the URL currently held in
     * downloadingMeta, so each call moves one step down a fallback chain. It returns ("","") when
     * nothing is left, and callers test the first element for emptiness. Example: with
     * supportDiff, br available and every pair present, the first pick is br diff. If that fails,
     * the type is BR_DIFF, so br full comes next; after that, BR_FULL leads to zip full, and then
     * the chain ends.
     */
    @NonNull
    private Pair<String, String> acquireNextDownloadUrl(CompDownloadInfo compDownloadInfo) {
        RemoteComponentInfo remoteComponentInfo = compDownloadInfo.remoteInfo;
        Pair<String, String> upgradeMeta = Pair.create("", "");
        VitaDownload.PatchType patchType = VitaDownload.getPatchType(compDownloadInfo, compDownloadInfo.downloadingMeta.first);
        // Any patch type without a case here keeps the initial ("",""), which ends the chain.
        switch (patchType) {
            // First pick. Diff candidates are tried in order br (only while brAvailable), 7z, zip,
            // but only when the remote supports diffs. Full candidates follow: br (only while
            // brAvailable), 7z, zip. A candidate is used only if its URL is non-empty.
            case UNKNOWN:
                if (remoteComponentInfo.supportDiff) {
                    upgradeMeta = remoteComponentInfo.getBrDiffPair();
                    if (brAvailable && !emptyMeta(upgradeMeta)) {
                        Logger.d(TAG, "[acquireNextDownloadUrl] compId:%s, type:%s, ret:%s",
                                compDownloadInfo.remoteInfo.uniqueName,
                                patchType, upgradeMeta);
                        return upgradeMeta;
                    }
                    upgradeMeta = remoteComponentInfo.getZ7DiffPair();
                    if (!emptyMeta(upgradeMeta)) {
                        Logger.d(TAG, "[acquireNextDownloadUrl] compId:%s, type:%s, ret:%s",
                                compDownloadInfo.remoteInfo.uniqueName,
                                patchType, upgradeMeta);
                        return upgradeMeta;
                    }
                    upgradeMeta = remoteComponentInfo.getZipDiffPair();
                    if (!emptyMeta(upgradeMeta)) {
                        Logger.d(TAG, "[acquireNextDownloadUrl] compId:%s, type:%s, ret:%s",
                                compDownloadInfo.remoteInfo.uniqueName,
                                patchType, upgradeMeta);
                        return upgradeMeta;
                    }
                }
                // The br full pair is fetched even when br is off; the !brAvailable test then
                // discards it, so 7z full and then zip full are tried.
                upgradeMeta = remoteComponentInfo.getBrFullPair();
                if (!brAvailable || emptyMeta(upgradeMeta)) {
                    upgradeMeta = remoteComponentInfo.getZ7FullPair();
                    if (emptyMeta(upgradeMeta)) {
                        upgradeMeta = remoteComponentInfo.getZipFullPair();
                    }
                }
                break;
            // After a failed br diff the next step is br full, or zip full when br full has no
            // URL. A failed 7z diff is handled the same way with 7z full.
            case BR_DIFF:
                upgradeMeta = remoteComponentInfo.getBrFullPair();
                if (emptyMeta(upgradeMeta)) {
                    upgradeMeta = remoteComponentInfo.getZipFullPair();
                }
                break;
            case Z7_DIFF:
                upgradeMeta = remoteComponentInfo.getZ7FullPair();
                if (emptyMeta(upgradeMeta)) {
                    upgradeMeta = remoteComponentInfo.getZipFullPair();
                }
                break;
            // A failed br or 7z full package, or a failed zip diff, goes straight to zip full.
            case BR_FULL:
            case Z7_FULL:
            case ZIP_DIFF:
                upgradeMeta = remoteComponentInfo.getZipFullPair();
                break;
        }
        Logger.d(TAG, "[acquireNextDownloadUrl] compId:%s, type:%s, ret:%s",
                compDownloadInfo.remoteInfo.uniqueName,
                patchType, upgradeMeta);
        return upgradeMeta;
    }

    /**
     * A pair counts as empty when it is null or its URL is empty. A pair with a URL but an empty
     * sign still counts as present.
     */
    private boolean emptyMeta(Pair<String, String> meta) {
        return meta == null || TextUtils.isEmpty(meta.first);
    }

    /**
     * Starts one download for the component and returns whether a task now covers it. It returns
     * true after a new caller is started, or when checkDownloadQueue found an existing task that
     * serves the request. It returns false when no URL is left, when the queue refuses, or when
     * building or starting the request throws.
     */
    private boolean download(CompDownloadInfo compDownloadInfo) {
        String downloadTag = DOWNLOAD_COMP_TAG_PREFIX + compDownloadInfo.remoteInfo.uniqueName;
        Pair<String, String> upgradeMeta = acquireNextDownloadUrl(compDownloadInfo);
        // checkDownloadQueue may remove a stale queued task before returning. In its result, first
        // says whether to start a new task, and second is the value this method returns when it
        // does not start one.
        Pair<Boolean, Boolean> pair = checkDownloadQueue(downloadTag, compDownloadInfo.remoteInfo.uniqueName, upgradeMeta.first, compDownloadInfo.remoteInfo.version, compDownloadInfo.downloadPriority);
        // A null first is treated the same as permission to start.
        if (pair.first == null || pair.first) {
            DownloadRequest.Builder builder = new DownloadRequest.Builder();
            // This check runs after checkDownloadQueue, so a queued task may already have been
            // removed by the time this returns false.
            if (TextUtils.isEmpty(upgradeMeta.first)) {
                Logger.i(TAG, "download url is empty");
                return false;
            }
            builder.url = upgradeMeta.first;
            // downloadingMeta and startTime must be set before appData is serialized below.
            // onReceive rebuilds the whole CompDownloadInfo from appData, and the next
            // acquireNextDownloadUrl call steps on from this URL.
            compDownloadInfo.downloadingMeta = upgradeMeta;
            int netTypeLevel = getDownloadPriority(compDownloadInfo.downloadPriority);
            builder.setNetworkType(netTypeLevel);

            // Priority 8 also allows mobile networks. getDownloadPriority passes 4 and 8 through
            // and turns every other value into 2.
            if (compDownloadInfo.downloadPriority == 8) {
                builder.allowMobile = true;
            }
            compDownloadInfo.startTime = System.currentTimeMillis();
            builder.appData = GsonUtils.toJson(compDownloadInfo);
            builder.business = DOWNLOAD_VITA_CHANNEL;
            builder.sortSeq = compDownloadInfo.remoteInfo.sortSeq;
            builder.enableContentLengthCheck = false;
            builder.connectType = IrisConnectType.CDN;
            builder.isBackground = compDownloadInfo.remoteInfo.backgroundDownload;

            Logger.i(TAG, "[Start download component] compUniqueName: %s; RemoteVersion: %s;  LocalVersion: %s; " +
                            "urlType: %s; securityLevel: %d; background: %b",
                    compDownloadInfo.remoteInfo.uniqueName,
                    compDownloadInfo.remoteInfo.version,
                    compDownloadInfo.localVersion,
                    getUrlType(compDownloadInfo, upgradeMeta.first),
                    compDownloadInfo.remoteInfo.securityLevel,
                    compDownloadInfo.remoteInfo.backgroundDownload);
            try {
                // The caller id is saved under downloadTag so that checkDownloadQueue and
                // setDownloadTaskPriority can find this task later. If newCaller returns null,
                // nothing is stored, yet START_DOWNLOAD is still recorded and true is returned.
                IrisCaller<DownloadResponse> caller = IrisDownloadService.getInstance().newCaller(builder.build());
                if (caller != null) {
                    caller.start(this.mIrisDownloadCallback);

                    CallerInfo callerInfo = caller.getInfo();
                    if (callerInfo != null) {
                        mmkv.putString(downloadTag, callerInfo.id);
                    }
                }

                ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.START_DOWNLOAD, compDownloadInfo);
                return true;
            } catch (Exception e) {
                VitaContext.getModuleProvider().errorTracker().track(compDownloadInfo.remoteInfo.uniqueName, 12,
                        e.getMessage());
                Logger.e(TAG, "Ready to download: %s", e.getMessage());
                return false;
            }
        } else {
            // When no new task is started, the result is second, with null read as false. For
            // example, a newer version already queued gives (false,false), so this returns false;
            // a task still downloading gives (false,true), so this returns true.
            return pair.second != null && pair.second;
        }

    }

    /**
     * Concatenates the parts with a dash only between the two codes. Component x, version 2.0,
     * errorCode -3 and responseCode 0 give x2.0-3-0.
     */
    private String getSingleDownloadError(int errorCode, int responseCode, String compId, String version) {
        return compId + version + errorCode + "-" + responseCode;
    }

    /**
     * Two exceptions with the same message for the same component and version produce the same
     * key, which is what lets needToTrack suppress the repeat.
     */
    private String getSingleExceptionKey(Exception exception, String compId, String version) {
        return compId + version + exception.getMessage();
    }

    /**
     * Returns the patch type's val string for the URL, falling back to UNKNOWN's val when
     * getPatchType returns null.
     */
    private static String getUrlType(CompDownloadInfo compDownloadInfo, String url) {
        VitaDownload.PatchType patchType = VitaDownload.getPatchType(compDownloadInfo, url);
        if (patchType != null) {
            return patchType.val;
        } else {
            return VitaDownload.PatchType.UNKNOWN.val;
        }
    }

    /**
     * Tracks an error with the standard parameter set and no extras.
     */
    public void handyTrack(int errCode, String errMsg, CompDownloadInfo compDownloadInfo, DownloadResponse response) {
        handyTrack(errCode, errMsg, compDownloadInfo, response, null);
    }

    /**
     * Builds the common parameters from the response URL, and reads the real local version at the
     * time of tracking, which may differ from the localVersion captured when the download began.
     * The extra entries are merged last, so an extra key overwrites a common key of the same name.
     */
    private void handyTrack(int errCode, String errMsg, CompDownloadInfo compDownloadInfo, DownloadResponse response, Map<String, String> extra) {
        Map<String, String> params = KeyValues.create()
                .put("compName", CompIdUtils.getCompId(compDownloadInfo.remoteInfo.uniqueName))
                .put("localVersion", compDownloadInfo.localVersion)
                .put("newVersion", compDownloadInfo.remoteInfo.version)
                .put("downloadUrl", response.url)
                .put("patchType", getUrlType(compDownloadInfo, response.url))
                .put("realLocalVersion", vitaFileManager.getVersion(compDownloadInfo.remoteInfo.uniqueName))
                .put("irisDownloader", "true")
                .build();
        if (extra != null && extra.size() > 0) {
            params.putAll(extra);
        }
        VitaContext.getModuleProvider().errorTracker().track(compDownloadInfo.remoteInfo.uniqueName, errCode, errMsg, params);
    }

    /**
     * Runs the synchronous component upgrade on a downloaded and verified file. On success it
     * publishes the new version to patch listeners, the component index, the resource visit helper
     * and VitaManagerImpl, and returns true. Returning false after the upgrade attempt neither
     * retries nor finishes the update here: failures reported through record.onPatchFail retry
     * from there, and an unrecognized URL suffix is retried before this returns.
     */
    private boolean innerPatch(final DownloadResponse response, final CompDownloadInfo compDownloadInfo) {
        final String compId = compDownloadInfo.remoteInfo.uniqueName;
        if (compId == null) {
            VitaContext.getErrorReporter().onUnexpected("comp id is null");
            return false;
        }
        compDownloadInfo.isSupportZipDiff = ABUtils.isSupportZipDiff();
        ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.START_PATCH, compDownloadInfo);
        // Security levels 1 and 2 involve a decrypt step, so START_DECRYPT is recorded now and
        // DECRYPT_SUCCESS after a successful upgrade. The success check repeats the same test.
        boolean needDecrypt = 1 == compDownloadInfo.remoteInfo.securityLevel || 2 == compDownloadInfo.remoteInfo.securityLevel;
        if (needDecrypt) {
            ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.START_DECRYPT, compDownloadInfo);
        }
        // The patch timestamps are kept as fields of this anonymous listener, because the
        // callbacks arrive in sequence. patchTime is the gap from onPatchStart to
        // onPatchToExtraDirSucc, and patchUpgradeTime is the gap from there to onPatchUpgradeSucc.
        // A start at 10000 ms, an extra-dir success at 10600 and an upgrade at 10750 give 600 and
        // 150.
        ComponentPatch.Listener record = new ComponentPatch.Listener() {
            public long start_patch_time = 0;
            public long end_patch_to_extra_time = 0;

            @Override
            public void onPatchStart(@NonNull PatchApplier patchApplier) {
                // Copies the decompress and decrypt durations into compDownloadInfo, so that every
                // later metric call for this component carries them.
                patchApplier.timeCallback = new ProcessCallback() {
                    @Override
                    public void onDecompress(long decompressTime) {
                        compDownloadInfo.decompressTime = decompressTime;
                    }

                    @Override
                    public void onDecrypt(long decryptTime) {
                        compDownloadInfo.decryptTime = decryptTime;
                    }
                };
                start_patch_time = System.currentTimeMillis();
                ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.PATCH_TO_EXTRA_DIR_START, compDownloadInfo);
            }

            @Override
            public void onPatchToExtraDirSucc() {
                end_patch_to_extra_time = System.currentTimeMillis();
                compDownloadInfo.patchTime = end_patch_to_extra_time - start_patch_time;
                Logger.i(TAG, "compId is %s, patch time is %s", compDownloadInfo.remoteInfo.uniqueName, compDownloadInfo.patchTime);
                ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.PATCH_TO_EXTRA_DIR_SUCCESS, compDownloadInfo);
            }

            @Override
            public void onPatchFail(@NonNull Exception e) {
                // needToTrack lets a disk-full or read-only exception through only the first time
                // for this component and version; any other exception is tracked every time. The
                // key is added after reporting so the next identical exception is skipped. A
                // disk-full message also triggers invokeOnLowStorage. The retry below runs whether
                // or not anything was tracked.
                if (null != compDownloadInfo && null != compDownloadInfo.remoteInfo) {
                    RemoteComponentInfo remoteInfo = compDownloadInfo.remoteInfo;
                    if (needToTrack(e, remoteInfo.uniqueName, remoteInfo.version)) {
                        reportPatchFailure(e, compDownloadInfo, response, false);
                        if (isSingleException(e)) {
                            singleReportException.add(getSingleExceptionKey(e,
                                    compDownloadInfo.remoteInfo.uniqueName, compDownloadInfo.remoteInfo.version));
                        }
                        if (isDiskFull(e) && VitaContext.getVitaManager() instanceof VitaManagerImpl) {
                            VitaManagerImpl vitaManager = (VitaManagerImpl) VitaContext.getVitaManager();
                            vitaManager.invokeOnLowStorage();
                        }
                    }
                }
                // to retry
                retryDownload(response, compDownloadInfo);
            }

            @Override
            public void onPatchUpgradeSucc() {
                long end_patch_upgrade_time = System.currentTimeMillis();
                compDownloadInfo.patchUpgradeTime = end_patch_upgrade_time - end_patch_to_extra_time;
                Logger.i(TAG, "compId is %s, patch upgrade time is %s", compDownloadInfo.remoteInfo.uniqueName, compDownloadInfo.patchUpgradeTime);
                ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.PATCH_UPGRADE_SUCCESS, compDownloadInfo);
            }
        };


        // 设置comp diff类型
        if (brAvailable && compDownloadInfo.downloadingMeta.first != null && compDownloadInfo.downloadingMeta.first.endsWith(BR_SUFFIX)) {
            // diffType follows the suffix of the downloading URL: .br only while brAvailable, then
            // .7z, then .zip. With br off, a .br URL matches none of these and falls into the
            // error branch.
            compDownloadInfo.remoteInfo.diffType = "br";
        } else if (compDownloadInfo.downloadingMeta.first != null && compDownloadInfo.downloadingMeta.first.endsWith(Z7_SUFFIX)) {
            compDownloadInfo.remoteInfo.diffType = "7z";
        } else if (compDownloadInfo.downloadingMeta.first != null && compDownloadInfo.downloadingMeta.first.endsWith(ZIP_SUFFIX)) {
            compDownloadInfo.remoteInfo.diffType = "zip";
        } else {
            // An unrecognized suffix is tracked as 10 and retried with the next URL in the chain
            // before this returns false.
            String errMsg = String.format("wrong component format: neither br, 7z nor zip. Url is: %s",
                    compDownloadInfo.downloadingMeta.first);
            Logger.e(TAG, errMsg);
            handyTrack(10, errMsg, compDownloadInfo, response);
            retryDownload(response, compDownloadInfo);
            return false;
        }
        // Applies the downloaded file at response.fileSavePath. record receives the start,
        // progress and failure callbacks during this call.
        boolean isSuccess = VitaContext.getComponentPatchManager()
                .getComponentPatch(compDownloadInfo.remoteInfo.uniqueName)
                .upgradeComponent(response.fileSavePath, compDownloadInfo.remoteInfo, record);
        Logger.i(TAG, "[Patch result] %s, compId is %s ", isSuccess, compDownloadInfo.remoteInfo.uniqueName);
        // The finished task is removed and trash cleaning is scheduled whatever the patch result
        // was.
        IrisDownloadService.getInstance().removeCaller(response.id);
        VitaContext.getVitaFileManager().cleanTrashAsync();
        if (!isSuccess) {
            Logger.i(TAG, "patch not success, compId is %s", compDownloadInfo.remoteInfo.uniqueName);
            return false;
        }
        boolean decodeMetric = 1 == compDownloadInfo.remoteInfo.securityLevel || 2 == compDownloadInfo.remoteInfo.securityLevel;
        if (decodeMetric) {
            ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.DECRYPT_SUCCESS, compDownloadInfo);
        }
        ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.PATCH_SUCCESS, compDownloadInfo);
        // Success order: patch listeners, then the component index and visit helper are updated,
        // then VitaManagerImpl is told, and finally the update is finished as SUCCESS.
        onPatchSuccess(compDownloadInfo.remoteInfo);
        CompIndexHelper.getInstance().updateCompIndex(compDownloadInfo.remoteInfo.dirName,
                compDownloadInfo.remoteInfo.uniqueName, compDownloadInfo.remoteInfo.version);
        CompResourceVisitHelper.getInstance().updateCompId(compDownloadInfo.remoteInfo.uniqueName);

        if (VitaContext.getVitaManager() instanceof VitaManagerImpl) {
            VitaManagerImpl vitaManager = (VitaManagerImpl) VitaContext.getVitaManager();
            vitaManager.invokeCompUpdated(compId);
        }
        onCompUpdateFinish(compDownloadInfo, true, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.SUCCESS, null));
        return true;
    }

    /**
     * True when the response URL's type is any of the three diff kinds, meaning the file must be
     * applied on top of the current local files.
     */
    private boolean isDiff(CompDownloadInfo compDownloadInfo, DownloadResponse response) {
        String type = getUrlType(compDownloadInfo, response.url);
        return VitaDownload.PatchType.BR_DIFF.val.equals(type) || VitaDownload.PatchType.Z7_DIFF.val.equals(type) || VitaDownload.PatchType.ZIP_DIFF.val.equals(type);
    }

    /**
     * A null or empty message is never counted as disk-full. Otherwise any one of the four
     * fragments appearing anywhere in the message is enough.
     */
    private boolean isDiskFull(Exception e) {
        String message = e.getMessage();
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        return message.contains(NO_SPACE) || message.contains(NO_SPACE_OVERFLOW)
               || message.contains(NO_SPACE_WRITE_FAILED) || message.contains(NO_SPACE_OPEN_FAILED);
    }

    /**
     * A null or empty message returns false. Otherwise a read-only file system or a
     * permission-denied message counts.
     */
    private boolean isReadOnlySystem(Exception e) {
        String message = e.getMessage();
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        return message.contains(READ_ONLY_SYSTEM) || message.contains(PERMISSION_DENIED);
    }

    /**
     * These exceptions are tracked once per key, and reportPatchFailure skips its failure metrics
     * and listener notice for them.
     */
    private boolean isSingleException(Exception e) {
        return isDiskFull(e) || isReadOnlySystem(e);
    }


    /**
     * Counts HTTP codes 400 to 487 and 500 to 599, or an internal error code from -100 to -1.
     * Examples: 404 gives true, 488 gives false, and errorCode -5 gives true even when the HTTP
     * code is 200.
     */
    private boolean isHttpError(DownloadResponse response) {
        int httpCode = response.responseCode;
        int internalCode = response.errorCode;
        return (400 <= httpCode && httpCode < 488) || (500 <= httpCode && httpCode < 600) || (-100 <= internalCode && internalCode < 0);
    }

    /**
     * Errors outside the HTTP range are always reported. HTTP-range errors are reported only if
     * their key is not yet in singleReportDownloadError.
     */
    private boolean needReportDownloadError(DownloadResponse response, String compId, String version) {
        if (isHttpError(response)) {
            return !singleReportDownloadError.contains(getSingleDownloadError(response.errorCode, response.responseCode, compId, version));
        }
        return true;
    }

    /**
     * Exceptions other than disk-full or read-only are always tracked. Those two kinds are tracked
     * only if their key is not yet in singleReportException.
     */
    private boolean needToTrack(Exception e, String compId, String version) {
        if (isSingleException(e)) {
            return !singleReportException.contains(getSingleExceptionKey(e, compId, version));
        }
        return true;
    }

    /**
     * Each notifier below copies its listener list first, so listeners added or removed during a
     * callback do not affect the current round.
     */
    private void onDownLoadSuccess(RemoteComponentInfo component) {
        List<VitaDownloadListener> listeners = new ArrayList<>(downloadListeners);
        for (VitaDownloadListener listener : listeners) {
            listener.onDownLoadSuccess(component);
        }
    }

    private void onDownloadFailure(RemoteComponentInfo component, int reason) {
        List<VitaDownloadListener> listeners = new ArrayList<>(downloadListeners);
        for (VitaDownloadListener listener : listeners) {
            listener.onDownloadFailure(component, reason);
        }
    }

    /**
     * The retry runs first. For errors outside the HTTP range, the next URL is then computed
     * again, starting from downloadingMeta as the retry's download call may have left it. An empty
     * result sends download listeners reason 1, and DOWNLOAD_FAILURE is recorded only for those
     * errors.
     */
    private void onDownloadFailure(DownloadResponse response, CompDownloadInfo compDownloadInfo) {
        Logger.i(TAG, "[download failed] %s", compDownloadInfo.remoteInfo.uniqueName);
        retryDownload(response, compDownloadInfo);
        if (!isHttpError(response)) {
            Pair<String, String> nextUrl = acquireNextDownloadUrl(compDownloadInfo);
            if (TextUtils.isEmpty(nextUrl.first)) {
                onDownloadFailure(compDownloadInfo.remoteInfo, 1);
            }
            ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.DOWNLOAD_FAILURE, compDownloadInfo);
        }
    }

    /**
     * A null component returns without notifying anyone.
     */
    private void onStartDownLoad(@Nullable RemoteComponentInfo component) {
        if (component == null) {
            return;
        }
        List<VitaDownloadListener> listeners = new ArrayList<>(downloadListeners);
        for (VitaDownloadListener listener : listeners) {
            listener.onStartDownLoad(component);
        }
    }

    private void onStartPatch(RemoteComponentInfo component) {
        List<VitaPatchListener> listeners = new ArrayList<>(patchListeners);
        for (VitaPatchListener listener : listeners) {
            listener.onStartPatch(component);
        }
    }

    private void onPatchSuccess(RemoteComponentInfo component) {
        List<VitaPatchListener> listeners = new ArrayList<>(patchListeners);
        for (VitaPatchListener listener : listeners) {
            listener.onPatchSuccess(component);
        }
    }

    private void onPatchFailure(RemoteComponentInfo component, int reason) {
        List<VitaPatchListener> listeners = new ArrayList<>(patchListeners);
        for (VitaPatchListener listener : listeners) {
            listener.onPatchFailure(component, reason);
        }
    }

    /**
     * Handles every completed download from the shared callback. It rebuilds CompDownloadInfo from
     * response.appData, copies the size and timing figures from the response, and then branches on
     * status. Status 8 goes on to patching, status 16 is tracked and retried, and any other status
     * finishes the update with DOWNLOAD_CALLBACK_ERROR and no retry.
     */
    @WorkerThread
    private void onReceive(@Nullable DownloadResponse response) {
        Logger.i(TAG, "onReceive: %s", response);
        if (response == null) {
            Logger.e(TAG, "DownloadResponse is empty");
            return;
        }

        // If appData cannot be parsed, the task is removed and no listener or finish call is made,
        // because the component is unknown.
        CompDownloadInfo compDownloadInfo = SafeUtils.fromJson(gson, response.appData, CompDownloadInfo.class);
        if (compDownloadInfo == null) {
            IrisDownloadService.getInstance().removeCaller(response.id);
            Logger.e(TAG, "compDownloadInfo is null. %s", response.url);
            return;
        }
        // For V3 components the sign used by verifySign is taken from the response header and
        // replaces the pair's second value; without headers the old sign is kept. A successful
        // download that leaves the sign empty is tracked as 42, but processing goes on and
        // verifySign then receives the empty sign.
        if (compDownloadInfo.remoteInfo.isV3Comp) {
            Map<String, String> headers = response.headers;
            Logger.i(TAG, "onReceive V3 comp %s", compDownloadInfo.remoteInfo.uniqueName);
            if (headers != null) {
                compDownloadInfo.downloadingMeta = new Pair<>(compDownloadInfo.downloadingMeta.first, headers.get("x-pos-meta-digest"));
            } else {
                Logger.w(TAG, "v3 comp %s has no header : x-pos-meta-digest", compDownloadInfo.remoteInfo.uniqueName);
            }
            if (TextUtils.isEmpty(compDownloadInfo.downloadingMeta.second)) {
                if (response.status == 8) {
                    VitaContext.getErrorTracker().track(compDownloadInfo.remoteInfo.uniqueName, 42);
                }
            }
        }
        // The size is stored in KB as a float, so 2048 bytes become 2.0. Negative cost values are
        // clamped to 0.
        compDownloadInfo.downloadSize = (float) response.totalSize / 1024;
        compDownloadInfo.downloadTime = Math.max(0L, response.totalCost);
        compDownloadInfo.downloadUrl = response.url;
        compDownloadInfo.downloadNetTime = Math.max(0L, response.downloadCost);
        compDownloadInfo.downloadIsJumpSuspend = response.everBeenInterrupted;
        compDownloadInfo.downloadIsBgSuspend = response.everBeenPaused;

        if (response.status != 8) {
            Logger.e(TAG, "Download NOT Success. compId: %s. responseCode: %d; ErrorCode: %d; ErrorMsg: %s",
                    compDownloadInfo.remoteInfo.uniqueName, response.responseCode, response.errorCode, response.errorMsg);
            // Status 16 is the only status that retries. Its tracking is deduplicated through
            // needReportDownloadError, and the key is recorded after tracking so that the same
            // HTTP-range error is not tracked again.
            if (response.status == 16) {
                if (needReportDownloadError(response, compDownloadInfo.remoteInfo.uniqueName, compDownloadInfo.remoteInfo.version)) {
                    handyTrack(11, "downloadErrorReason: " + response.errorCode + "-" + response.responseCode,
                            compDownloadInfo, response);
                    singleReportDownloadError.add(
                            getSingleDownloadError(
                                    response.errorCode,
                                    response.responseCode,
                                    compDownloadInfo.remoteInfo.uniqueName,
                                    compDownloadInfo.remoteInfo.version));
                }
                onDownloadFailure(response, compDownloadInfo);
            } else {
                onCompUpdateFinish(compDownloadInfo, false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.DOWNLOAD_CALLBACK_ERROR, "download error. " + response.status));
                Logger.i(TAG, "Download error. status: %d; uniqueName: %s", response.status, compDownloadInfo.remoteInfo.uniqueName);
            }
            return;
        }
        // Success order: download listeners first, then the manual-update report, then the patch
        // work is queued on the file-system executor.
        onDownLoadSuccess(compDownloadInfo.remoteInfo);
        reportManualUpdate(compDownloadInfo);

        processSuccessDownloadRet(response, compDownloadInfo);
    }

    /**
     * Refreshes downloadImmediately and downloadPriority from the fetcher unless the stored
     * priority is 8 and the flow-control flag (default false) is off. For example, priority 8 with
     * the flag off keeps the values from the request, while priority 4 always takes fresh ones.
     * The patch is then queued with those values and the inverse of backgroundDownload. startTime
     * is taken here so that patchDownloadedComp can log the queueing delay.
     */
    private void processSuccessDownloadRet(DownloadResponse response, CompDownloadInfo compDownloadInfo) {
        boolean open = AbTest.instance().isFlowControl("ab_vita_set_immediatedownload_6030", false);
        if (compDownloadInfo.downloadPriority != 8 || open) {
            compDownloadInfo.downloadImmediately = VitaContext.getModuleProvider().vitaFetcher().getDownloadImmediately(compDownloadInfo.remoteInfo.uniqueName);
            compDownloadInfo.downloadPriority = VitaContext.getModuleProvider().vitaFetcher().getDownloadPriority(compDownloadInfo.remoteInfo.uniqueName);
        }
        long startTime = System.currentTimeMillis();
        Logger.d(TAG, "execute:%s", "run1 compId:" + compDownloadInfo.remoteInfo.uniqueName + ", downloadImmediately:" + compDownloadInfo.downloadImmediately + ", downloadPriority:" + compDownloadInfo.downloadPriority + ", startTime: " + startTime + ", backgroundDownload: " + compDownloadInfo.remoteInfo.backgroundDownload);
        FsOperationExecutor.get().execute(new FsOperationRunnable(() ->
                patchDownloadedComp(compDownloadInfo, startTime, response),
                compDownloadInfo.downloadImmediately,
                compDownloadInfo.downloadPriority,
                !compDownloadInfo.remoteInfo.backgroundDownload));
    }

    /**
     * Checks the preconditions for applying the file and then returns innerPatch's result. Missing
     * info, a missing source path, a missing file and a blacklist hit finish the update.
     * Diff-specific problems retry with the next URL instead.
     */
    @FsSingleThread
    private boolean startPatch(DownloadResponse response, CompDownloadInfo compDownloadInfo) {
        if (compDownloadInfo == null) {
            onCompUpdateFinish(new CompDownloadInfo(null, ""), false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.EXCEPTION_PROTECTION, "compDownloadInfo is null"));
            return false;
        }
        if (compDownloadInfo.remoteInfo == null) {
            onCompUpdateFinish(compDownloadInfo, false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.EXCEPTION_PROTECTION, "compDownloadInfo remote is null"));
            return false;
        }
        onStartPatch(compDownloadInfo.remoteInfo);
        Logger.i(TAG, "download succeed and sign is verified: %s", compDownloadInfo.remoteInfo.uniqueName);
        // sourcePath is resolved from the directory name and apkPath from the unique name. A diff
        // may only be applied when both resolve to the same folder.
        String sourcePath = vitaFileManager.getLocalComponentAbsPath(compDownloadInfo.remoteInfo.dirName);
        String apkPath = vitaFileManager.getComponentFolder(compDownloadInfo.remoteInfo.uniqueName);
        if (TextUtils.isEmpty(sourcePath)) {
            Logger.e(TAG, "[Stop Patch] sourcePath shouldn't be null. dirName: %s; componentKey: %s",
                    compDownloadInfo.remoteInfo.dirName, compDownloadInfo.remoteInfo.uniqueName);
            onCompUpdateFinish(compDownloadInfo, false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.EXCEPTION_PROTECTION, "sourcePath shouldn't be null"));
            return false;
        }
        if (!isPatchFileValid(response.fileSavePath)) {
            Logger.e(TAG, "[Stop Patch] PatchFile not found for %s", compDownloadInfo.remoteInfo.uniqueName);
            handyTrack(14, "patchFile not found", compDownloadInfo, response);
            onCompUpdateFinish(compDownloadInfo, false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.PATCH_FAIL, "PatchFile not found"));
            return false;
        }

        // Only a diff depends on the current local files, so the directory, manifest and
        // file-separate checks apply to diffs alone.
        if (isDiff(compDownloadInfo, response)) {
            if (!sourcePath.equals(apkPath)) {
                Logger.w(TAG, "comp %s dir change, retry download source: %s localPath: %s",
                        compDownloadInfo.remoteInfo.uniqueName, sourcePath, apkPath);
                ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.DIR_MODIFY, compDownloadInfo);
                retryDownload(response, compDownloadInfo);
                return false;
            }

            // A missing manifest drops the local component record before retrying, so the state no
            // longer claims the component is installed.
            File manifestFile = vitaFileManager.getManifestFile(compDownloadInfo.remoteInfo.dirName, compDownloadInfo.remoteInfo.uniqueName);
            if (!manifestFile.exists()) {
                Logger.i(TAG, "[Stop Patch] Manifest not found, directly retry! %s", compDownloadInfo.remoteInfo.uniqueName);
                handyTrack(21, "manifest not found", compDownloadInfo, response);
                vitaFileManager.removeCompInfo(compDownloadInfo.remoteInfo.uniqueName);
                retryDownload(response, compDownloadInfo);
                return false;
            }

            // For file-separate components, the prepare step runs once, unless the component is
            // already marked as mid-patch. Its cost is recorded whether it succeeds or fails, and
            // a failure drops the local record and retries.
            if (VitaContext.getFileSeparatePatchManager().isFileSeparatePatchCompId(compDownloadInfo.remoteInfo.uniqueName)) {
                LocalComponentInfo component = vitaFileManager.getLocalComponent(compDownloadInfo.remoteInfo.uniqueName);
                if (component != null && !component.isFileSeparatePatching) {
                    long startTime = System.currentTimeMillis();
                    android.util.Pair<Boolean, String> result = vitaFileManager.fileSeparatePatchPrepare(compDownloadInfo.remoteInfo.uniqueName, component);
                    long costTime = System.currentTimeMillis() - startTime;
                    if (!result.first) {
                        Logger.e(TAG, "[Stop Patch] fileSeparatePatchPrepare failed! %s",
                                compDownloadInfo.remoteInfo.uniqueName);
                        ApmTool.metricFileSepaComponentUpdateEvent(VitaConstants.ReportPatchCode.FILE_SEPA_PREPARE_FAILURE, compDownloadInfo.remoteInfo.uniqueName, "", result.second, costTime);
                        vitaFileManager.removeCompInfo(compDownloadInfo.remoteInfo.uniqueName);
                        retryDownload(response, compDownloadInfo);
                        return false;
                    } else {
                        ApmTool.metricFileSepaComponentUpdateEvent(VitaConstants.ReportPatchCode.FILE_SEPA_PREPARE_SUCCESS, compDownloadInfo.remoteInfo.uniqueName, "", result.second, costTime);
                        Logger.i(TAG, "fileSeparatePatchPrepare success, compId is %s", compDownloadInfo.remoteInfo.uniqueName);
                    }
                }
            }
        }

        // The blacklist is checked after the diff checks, so a blacklisted diff with a changed
        // directory is retried rather than refused.
        if (VitaContext.getVitaManager().getBlacklistComps().contains(compDownloadInfo.remoteInfo.uniqueName)) {
            Logger.i(TAG, "[Stop Patch] Blacklist component: %s won't do Patch", compDownloadInfo.remoteInfo.uniqueName);
            onCompUpdateFinish(compDownloadInfo, false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.BLACK_LIST, "is hit balck list"));
            return false;
        }

        Logger.i(TAG, "[Start patch] %s; [Patch type] %s; [Security Level] %s",
                compDownloadInfo.remoteInfo.uniqueName,
                getUrlType(compDownloadInfo, compDownloadInfo.downloadingMeta.first),
                compDownloadInfo.remoteInfo.securityLevel);
        // invokeBeforeCompUpdate is sent only when the manager is a VitaManagerImpl; otherwise the
        // patch goes ahead without it.
        if (VitaContext.getVitaManager() instanceof VitaManagerImpl) {
            VitaManagerImpl vitaManager = (VitaManagerImpl) VitaContext.getVitaManager();
            vitaManager.invokeBeforeCompUpdate(compDownloadInfo.remoteInfo.uniqueName, compDownloadInfo.localVersion,
                    compDownloadInfo.remoteInfo.version);
        }
        return innerPatch(response, compDownloadInfo);
    }

    /**
     * Clears the shared update status first, even when the info is incomplete. The result is
     * forwarded only when a remote info, and so a unique name, is available.
     */
    private void onCompUpdateFinish(CompDownloadInfo compDownloadInfo, boolean finish, @Nullable IFetcherListener.ResultInfo resultInfo) {
        updateStatus.clear();
        if (compDownloadInfo != null && compDownloadInfo.remoteInfo != null) {
            onCompUpdateFinish(finish, resultInfo, compDownloadInfo.remoteInfo.uniqueName);
        }
    }

    /**
     * Forwards the result for one or more unique names to the manager, skipping a null array.
     */
    private void onCompUpdateFinish(boolean finish, @Nullable IFetcherListener.ResultInfo resultInfo, String... uniqueNames) {
        if (uniqueNames != null) {
            VitaManagerImpl vitaManager = (VitaManagerImpl) VitaContext.getVitaManager();
            vitaManager.invokeCompFinishUpdate(finish, resultInfo, uniqueNames);
        }
    }

    /**
     * Maps a component download priority to the downloader priority (4 and 8 kept, anything else 2).
     */
    private int getDownloadPriority(int downloadPriority) {
        int netTypeLevel = 2;
        switch (downloadPriority) {
            case 4:
                netTypeLevel = 4;
                break;
            case 8:
                netTypeLevel = 8;
                break;
            default:
                break;
        }
        return netTypeLevel;
    }

    /**
     * A missing key reads as an empty default set, so a directory with no recorded batch counts as
     * fully done.
     */
    private boolean typeCompDownloadAllSucceed(String dirName) {
        return mmkv.getStringSet(DOWNLOAD_COMPONENTS + dirName, new HashSet<>()).isEmpty();
    }

    /**
     * Reads the set, removes one id from a copy, and writes the copy back, returning commit's
     * result. The method is synchronized so that two removals from this instance cannot interleave
     * and lose one of them.
     */
    private synchronized boolean removeCompAfterDownload(String dirName, String id) {
        Set<String> strings = new HashSet<>(mmkv.getStringSet(DOWNLOAD_COMPONENTS + dirName, new HashSet<>()));
        strings.remove(id);
        return mmkv.edit().putStringSet(DOWNLOAD_COMPONENTS + dirName, strings).commit();
    }

    /**
     * Example: directory d holds {a, b}. Patching a leaves {b}. Patching b leaves {}, which
     * triggers cleanByDir(d). If commit fails, nothing is cleaned.
     */
    private void cleanIfAllTaskFinish(CompDownloadInfo compDownloadInfo) {
        if (removeCompAfterDownload(compDownloadInfo.remoteInfo.dirName, compDownloadInfo.remoteInfo.uniqueName)) {
            if (typeCompDownloadAllSucceed(compDownloadInfo.remoteInfo.dirName)) {
                vitaFileManager.cleanByDir(compDownloadInfo.remoteInfo.dirName);
            }
        }
    }

    /**
     * Returns false for an empty path or a missing file. An IOException from opening or reading
     * propagates to the caller, and the stream is closed in every case.
     */
    private boolean verifySign(String file, String targetSign) throws IOException {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        File filePath = new File(file);
        if (!filePath.exists()) {
            return false;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            return VitaUtils.verifySign(targetSign, fis);
        } finally {
            VitaUtils.closeQuietly(fis);
        }
    }

    /**
     * Called from onPatchFail before the retry, so acquireNextDownloadUrl still steps from the
     * failing URL. An empty result means the retry will find nothing, and patch listeners then get
     * reason 0. Disk-full and read-only exceptions skip this block, the failure metrics and the
     * listener notice.
     */
    private void reportPatchFailure(Exception e, CompDownloadInfo compDownloadInfo, DownloadResponse downloadResponse,
                                    boolean isManifestRemoved) {
        boolean isSingleException = isSingleException(e);
        if (!isSingleException) {
            if (e instanceof VitaPatchSecureException) {
                ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.DECRYPT_FAILURE, compDownloadInfo);
            }
            ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.PATCH_FAILURE, compDownloadInfo);
            Pair<String, String> nextUrl = acquireNextDownloadUrl(compDownloadInfo);
            if (TextUtils.isEmpty(nextUrl.first)) {
                onPatchFailure(compDownloadInfo.remoteInfo, 0);
            }
        }

        String patchFileName = "";
        long patchFileSize = -1;
        KeyValues zipPatchData = KeyValues.create();
        // Patch exceptions that carry the file being patched supply its name and size. Other
        // exceptions report an empty name and a size of -1.
        if (e instanceof VitaPatchIOException) {
            VitaPatchIOException patchIOException = (VitaPatchIOException) e;
            patchFileName = patchIOException.curFileName;
            patchFileSize = patchIOException.curFileSize;
        } else if (e instanceof ZipPatchException) {
            ZipPatchException patchException = (ZipPatchException) e;
            patchFileName = patchException.curFileName;
            patchFileSize = patchException.curFileSize;
            zipPatchData.put("zip_patch_resultCode", patchException.resultCode + "");
            zipPatchData.put("is_zip_patch_available", patchException.isZipPatchAvailable + "");

            Logger.e(TAG, "[Patch Fail] apk diff info code: %d; isSupportZipPatch: %b; isZipPatchAvailable: %b",
                    patchException.resultCode, patchException.isSupportZipPatch, patchException.isZipPatchAvailable);
        }

        Logger.e(TAG,
                "[Patch Fail] compName: %s; error: %s; curPatchingFile: %s; curFileSize: %d",
                compDownloadInfo.remoteInfo.uniqueName, e.getMessage(), patchFileName, patchFileSize);

        // Free internal space is formatted as a human-readable size with the application context.
        long mAvailableInternalSpace = VitaUtils.getAvailableInternalSpace();
        String readableFileSize = Formatter.formatFileSize(PddActivityThread.currentApplication().getApplicationContext(), mAvailableInternalSpace);
        File manifest = vitaFileManager.getManifestFile(compDownloadInfo.remoteInfo.dirName, compDownloadInfo.remoteInfo.uniqueName);

        if (!TextUtils.isEmpty(compDownloadInfo.zipDiffFiles)) {
            zipPatchData.put("zip_diff_files", compDownloadInfo.zipDiffFiles);
        }

        // The zip-specific entries collected above are extended with the space, file, manifest and
        // security details, then passed as extras so they join the common tracking parameters.
        Map<String, String> params = zipPatchData
                .put("available_space", readableFileSize)
                .put("patching_file_name", patchFileName)
                .put("patching_old_file_size", String.valueOf(patchFileSize))
                .put("lock_file_existed", String.valueOf(isManifestRemoved))
                .put("manifest_exists", String.valueOf(manifest.exists() && manifest.length() > 0))
                .put("secure_level", String.valueOf(compDownloadInfo.remoteInfo.securityLevel))
                .put("secure_key", String.valueOf(compDownloadInfo.remoteInfo.securityKey))
                .put("secure_version", String.valueOf(VitaContext.getVitaCipher().getSecurityVersion()))
                .put("is_support_zip_patch", String.valueOf(compDownloadInfo.isSupportZipDiff))
                .put("is_zip_diff_package", String.valueOf(compDownloadInfo.isZipDiffPackage))
                .build();
        handyTrack(7, e.getMessage(), compDownloadInfo, downloadResponse, params);

        // A decrypt failure is tracked a second time, as 23, with the security fields alone.
        if (e instanceof VitaPatchSecureException) {
            Map<String, String> secureParams = KeyValues.create()
                    .put("secureLevel", String.valueOf(compDownloadInfo.remoteInfo.securityLevel))
                    .put("secureKey", String.valueOf(compDownloadInfo.remoteInfo.securityKey))
                    .put("secureVersion", String.valueOf(VitaContext.getVitaCipher().getSecurityVersion()))
                    .build();
            handyTrack(23, e.getMessage(), compDownloadInfo, downloadResponse, secureParams);
        }
    }

    /**
     * Decides whether an already recorded task for this component blocks, resumes or gives way to
     * a new download. It returns (start a new task, result when not starting). Any problem with
     * the recorded task, or a task that should give way, is removed first and (true,false) is
     * returned.
     */
    private Pair<Boolean, Boolean> checkDownloadQueue(String downloadTag, String compName, String downloadUrl, String version, int priority) {
        CallerInfo callerInfo = queryDownloadInfoByTag(downloadTag);

        // With no stored caller id, no caller info, or empty appData, there is nothing to compare
        // against, and a new task is allowed.
        if (callerInfo != null && !TextUtils.isEmpty(callerInfo.appData)) {

            CompDownloadInfo downloadInfo = SafeUtils.fromJson(gson, callerInfo.appData, CompDownloadInfo.class);
            if (downloadInfo == null) {
                downloadManager.removeCaller(callerInfo.id);
                return Pair.create(true, false);
            }

            // When this check is enabled, any difference between the queued URL and the chosen URL
            // replaces the queued task.
            if (ABUtils.enableIrisDownloadUrlCheck()) {
                if (!TextUtils.equals(callerInfo.url, downloadUrl)) {
                    Logger.i(TAG, "url changed, it needs to download new url, compName=%s", compName);
                    downloadManager.removeCaller(callerInfo.id);
                    return Pair.create(true, false);
                }
            }

            String curLocalVer = vitaFileManager.getVersion(compName);
            boolean hasVirtualVersion = VitaContext.getModuleProvider().virtualVersions().getVirtualVersionMap().containsKey(compName);
            String existedLocalVersion = downloadInfo.localVersion;
            // With the flag on (its default), a change in local version forces a new task only for
            // components without a virtual version. With the flag off, it does so for every
            // component.
            boolean ignoreSoVersionCheck = VitaContext.getConfigCenter().isFlowControl("ab_vita_ignore_so_version_check_6410", true);
            if (ignoreSoVersionCheck) {
                if (!hasVirtualVersion) {
                    if (!CommandCommands.versionEquals(curLocalVer, existedLocalVersion)) {
                        Logger.i(TAG, "localVersion has changed, download a new one. originLocalVersion: %s; curLocalVer: %s", existedLocalVersion, curLocalVer);
                        downloadManager.removeCaller(callerInfo.id);
                        return Pair.create(true, false);
                    }
                }
            } else {
                if (!CommandCommands.versionEquals(curLocalVer, existedLocalVersion)) {
                    Logger.i(TAG, "localVersion has changed, download a new one. originLocalVersion: %s; curLocalVer: %s", existedLocalVersion, curLocalVer);
                    downloadManager.removeCaller(callerInfo.id);
                    return Pair.create(true, false);
                }
            }

            String existedDBVersion = downloadInfo.remoteInfo.version;

            Logger.i(TAG, "[checkDownloadQueue] compKey: %s existed DB version: %s; targetVersion: %s; download Status: %d", downloadInfo.remoteInfo.uniqueName, existedDBVersion,
                    version, callerInfo.status);

            // The queued task's priority is updated before the version decision, even if the task
            // is removed just after.
            IrisDownloadService.getInstance().updatePriority(callerInfo.id, getDownloadPriority(priority));

            // If largerVersion(queued, target) holds, the queued task is removed and a new
            // download allowed. If largerVersion(target, queued) holds, the request is refused
            // with (false,false). Equal versions fall through to the status checks.
            if (VitaUtils.largerVersion(existedDBVersion, version)) {
                Logger.i(TAG, "[checkDownloadQueue] targetVersion > downloadingVersion => Allow download");
                // update version, allow download new version.
                // remove current task, and start a new task
                downloadManager.removeCaller(callerInfo.id);
            } else if (VitaUtils.largerVersion(version, existedDBVersion)) {
                Logger.i(TAG, "[checkDownloadQueue] downloadingVersion > targetVersion => Disallow download");
                return Pair.create(false, false);
            } else if (callerInfo.status == 2 || callerInfo.status == 1) {
                Logger.i(TAG, "[checkDownloadQueue] downloadingVersion is downloading => Disallow download");
                return Pair.create(false, true);
            } else if (callerInfo.status == 4 || callerInfo.status == 8) {
                Logger.i(TAG, "[checkDownloadQueue] downloadingVersion is pausing / successFul, continue to download logic => Allow download");
                // continue the download logic
                // and patch directly
                downloadManager.resume(callerInfo.id, this.mIrisDownloadCallback);
                return Pair.create(false, true);
            } else if (callerInfo.status == 16) {
                Logger.i(TAG, "[checkDownloadQueue] downloadingVersion failed to download  => Allow download");
                // retry download task
                downloadManager.removeCaller(callerInfo.id);
            }
        }
        // A status not matched above keeps the queued task and still allows a new one, whose
        // caller id then replaces the stored one under the same tag.
        return Pair.create(true, false);
    }

    /**
     * Runs only when the manual-update switch is on. isDegrade is true once retryDownload has
     * moved to a fallback URL. Any type that is neither br nor 7z, including UNKNOWN, is reported
     * as zip.
     */
    private void reportManualUpdate(CompDownloadInfo compDownloadInfo) {
        if (!ABUtils.isCompManualUpdateSwitch()) {
            return;
        }
        //若ab开启，则使用下载服务实际下载结果上报。
        VitaDownload.PatchType type = VitaDownload.getPatchType(compDownloadInfo, compDownloadInfo.downloadingMeta.first);
        boolean isDegrade = compDownloadInfo.isDegrade;
        boolean isDiff = (type == VitaDownload.PatchType.BR_DIFF || type == VitaDownload.PatchType.Z7_DIFF || type == VitaDownload.PatchType.ZIP_DIFF);
        String diffType;
        if (type == VitaDownload.PatchType.BR_DIFF || type == VitaDownload.PatchType.BR_FULL) {
            diffType = "br";
        } else if (type == VitaDownload.PatchType.Z7_DIFF || type == VitaDownload.PatchType.Z7_FULL) {
            diffType = "7z";
        } else {
            //其他情况，一律使用zip上报
            diffType = "zip";
        }
        VitaContext.getModuleProvider().vitaFetcher().onCompDownload(compDownloadInfo, isDegrade, isDiff, diffType);
    }

    /**
     * Runs on the file-system executor after a successful download. It stops early when the file
     * is gone or the local version makes this download pointless. It then verifies the sign and
     * patches, and cleans the directory's leftovers once the whole batch has been patched.
     */
    public void patchDownloadedComp(CompDownloadInfo compDownloadInfo, long startTime, DownloadResponse response) {
        Logger.i(TAG, "execute:%s", "run2 compId:" + compDownloadInfo.remoteInfo.uniqueName + ", downloadImmediately:" + compDownloadInfo.downloadImmediately + ", downloadPriority:" + compDownloadInfo.downloadPriority + ", startTime: " + startTime + ", currentTime:" + System.currentTimeMillis() + ", costTime:" + (System.currentTimeMillis() - startTime) + ", backgroundDownload: " + compDownloadInfo.remoteInfo.backgroundDownload);
        if (!isPatchFileValid(response.fileSavePath)) {
            Logger.i(TAG, "PatchFile is not found for %s", compDownloadInfo.remoteInfo.uniqueName);
            onCompUpdateFinish(compDownloadInfo, false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.PATCH_FAIL, "PatchFile is not found"));
            return;
        }

        // The real local version is read now, after queueing, because another update may have
        // landed while this task waited.
        String realLocalVersion = vitaFileManager.getVersion(compDownloadInfo.remoteInfo.uniqueName);
        // With fixLocalVersionChanged, a component already at the target version finishes as
        // SUCCESS. A diff whose base no longer matches the local version is retried with the next
        // URL in the chain.
        if (VitaContext.getVitaProvider().fixLocalVersionChanged()) {
            Logger.i(TAG, "fixLocalVersionChanged");
            String targetVersion = compDownloadInfo.remoteInfo.version;
            if (CommandCommands.versionEquals(realLocalVersion, targetVersion)) {
                Logger.i(TAG, "Component has been updated, skip this update. comp:%s; localVersion: %s; targetVersion: %s",
                        compDownloadInfo.remoteInfo.uniqueName, realLocalVersion, targetVersion);
                IrisDownloadService.getInstance().removeCaller(response.id);
                onCompUpdateFinish(compDownloadInfo, true, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.SUCCESS, "Component has been updated"));
                return;
            }

            String oldLocalVersion = compDownloadInfo.localVersion;
            if (isDiff(compDownloadInfo, response) && !CommandCommands.versionEquals(realLocalVersion, oldLocalVersion)) {
                Logger.i(TAG, "Local version has changed, don't do patch. comp:%s; realLocalVersion: %s; targetVersion: %s",
                        compDownloadInfo.remoteInfo.uniqueName, realLocalVersion, oldLocalVersion);
                handyTrack(20, "local version has changed", compDownloadInfo, response);
                retryDownload(response, compDownloadInfo);
                return;
            }
        } else {
            // Without fixLocalVersionChanged, a diff whose base no longer matches finishes as
            // SUCCESS with no retry. A full package finishes as SUCCESS only when the component is
            // already at the target version.
            if (isDiff(compDownloadInfo, response)) {
                String oldLocalVersion = compDownloadInfo.localVersion;
                if (!CommandCommands.versionEquals(realLocalVersion, oldLocalVersion)) {
                    Logger.i(TAG, "Local version has changed, don't do patch. comp:%s; realLocalVersion: %s; targetVersion: %s",
                            compDownloadInfo.remoteInfo.uniqueName, realLocalVersion, oldLocalVersion);
                    handyTrack(20, "local version has changed", compDownloadInfo, response);
                    IrisDownloadService.getInstance().removeCaller(response.id);
                    onCompUpdateFinish(compDownloadInfo, true, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.SUCCESS, "Local version has changed"));
                    return;
                }
            } else {
                String targetVersion = compDownloadInfo.remoteInfo.version;
                if (CommandCommands.versionEquals(realLocalVersion, targetVersion)) {
                    Logger.i(TAG, "Component has been updated, skip this update. comp:%s; localVersion: %s; targetVersion: %s",
                            compDownloadInfo.remoteInfo.uniqueName, realLocalVersion, targetVersion);
                    IrisDownloadService.getInstance().removeCaller(response.id);
                    onCompUpdateFinish(compDownloadInfo, true, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.SUCCESS, "Component has been updated"));
                    return;
                }
            }
        }

        // The update is marked as running around verification and patching, and the finally block
        // clears the mark even if an exception escapes.
        updateStatus.startUpdate(compDownloadInfo.remoteInfo.uniqueName);
        try {
            long verifyStart = System.currentTimeMillis();
            IOException ioException = null;
            boolean signVerify = false;
            // An IOException is kept so that its message, rather than the expected sign, goes into
            // the tracking call if verification fails.
            try {
                signVerify = verifySign(response.fileSavePath, compDownloadInfo.downloadingMeta.second);
            } catch (IOException e) {
                ioException = e;
            }
            if (signVerify) {
                // download succeeded and the sign is verified
                ApmTool.metricPatchProcess(VitaConstants.ReportPatchCode.DOWNLOAD_SUCCESS, compDownloadInfo);
                // The directory's pending set is updated only after a successful patch, so failed
                // components keep the directory from being cleaned.
                if (startPatch(response, compDownloadInfo)) {
                    cleanIfAllTaskFinish(compDownloadInfo);
                }
                Logger.i(TAG, "End process downloaded file: %s in Thread: %d", compDownloadInfo.remoteInfo.uniqueName, Thread.currentThread().getId());
            } else {
                Logger.i(TAG, "Sign verify Fails for %s, sign is %s", compDownloadInfo.remoteInfo.uniqueName, compDownloadInfo.downloadingMeta.second);
                handyTrack(6, ioException != null ? ioException.getMessage() : compDownloadInfo.downloadingMeta.second, compDownloadInfo, response);
                onDownloadFailure(response, compDownloadInfo);
            }
        } finally {
            updateStatus.clear();
        }
    }

    /**
     * A file counts as valid only when the path is non-empty and the file exists with a length
     * above zero, so a zero-byte file is rejected.
     */
    private boolean isPatchFileValid(String patchFilePath) {
        if (TextUtils.isEmpty(patchFilePath)) {
            return false;
        }
        File patchFile = new File(patchFilePath);
        return patchFile.exists() && patchFile.length() > 0;
    }

    /**
     * Removes the current task, then looks for the next URL in the chain. If one exists, the
     * component is marked degraded and download is called, which performs the same selection again
     * and stores the new URL. Otherwise the update finishes with ALL_RETRY_FAIL.
     */
    private void retryDownload(DownloadResponse response, CompDownloadInfo compDownloadInfo) {
        Logger.i(TAG, "Retry download");
        IrisDownloadService.getInstance().removeCaller(response.id);
        Pair<String, String> nextUrl = acquireNextDownloadUrl(compDownloadInfo);
        if (!TextUtils.isEmpty(nextUrl.first)) {
            Logger.i(TAG, "[Retry download] for %s", compDownloadInfo.remoteInfo.uniqueName);
            compDownloadInfo.isDegrade = true;
            download(compDownloadInfo);
            String type = getUrlType(compDownloadInfo, nextUrl.first);

        } else {
            // all url fail
            onCompUpdateFinish(compDownloadInfo, false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.ALL_RETRY_FAIL, "No more url to retry"));
            Logger.e(TAG, "No more url to retry download: %s", compDownloadInfo.remoteInfo.uniqueName);
        }
    }

    /**
     * No duplicate check is made: a listener added twice is notified twice and must be removed
     * twice.
     */
    public void addDownloadListener(@NonNull VitaDownloadListener listener) {
        downloadListeners.add(listener);
    }

    public void removeDownloadListener(@NonNull VitaDownloadListener listener) {
        downloadListeners.remove(listener);
    }

    public void addPatchListener(@NonNull VitaPatchListener listener) {
        patchListeners.add(listener);
    }

    public void removePatchListener(@NonNull VitaPatchListener listener) {
        patchListeners.remove(listener);
    }

    /**
     * Returns the static status shared by every user of this class.
     */
    @NonNull
    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    /**
     * An empty list does nothing. Pending sets are saved before any download starts, so a
     * directory cannot look finished while later components in the batch are still unstarted.
     * Components whose save failed have already been dropped from the list. A blocked version
     * finishes with EXCEPTION_PROTECTION, and a false result from download finishes with
     * DOWNLOAD_HANDLE_ERROR.
     */
    public void downloadList(@NonNull List<CompDownloadInfo> components) {
        if (components.size() > 0) {
            saveDownloadComps(components);
            for (CompDownloadInfo compDownloadInfo : components) {
                if (compDownloadInfo == null) {
                    continue;
                }
                if (compDownloadInfo.remoteInfo != null) {
                    if (VitaContext.getVitaManager().isBlock(compDownloadInfo.remoteInfo.uniqueName, compDownloadInfo.remoteInfo.version)) {
                        onCompUpdateFinish(compDownloadInfo, false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.EXCEPTION_PROTECTION, "version block"));
                        continue;
                    }
                }
                onStartDownLoad(compDownloadInfo.remoteInfo);
                if (!download(compDownloadInfo)) {
                    onCompUpdateFinish(compDownloadInfo, false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.DOWNLOAD_HANDLE_ERROR, "download failed"));
                }
            }
        }
    }

    /**
     * Groups the unique names by directory and commits one set per directory. Each commit replaces
     * whatever set was stored for that directory. When a commit fails, that directory's components
     * are removed from the caller's list, so downloadList does not download them.
     */
    private void saveDownloadComps(List<CompDownloadInfo> compDownloadInfos) {
        Map<String, Set<String>> dirName2CompName = new HashMap<>();
        for (CompDownloadInfo compDownloadInfo : compDownloadInfos) {
            String dirName = compDownloadInfo.remoteInfo.dirName;
            String uniqueName = compDownloadInfo.remoteInfo.uniqueName;
            Set<String> compNames;
            if (dirName2CompName.containsKey(dirName)) {
                compNames = dirName2CompName.get(dirName);
            } else {
                compNames = new HashSet<>();
            }
            compNames.add(uniqueName);
            dirName2CompName.put(compDownloadInfo.remoteInfo.dirName, compNames);
        }

        for (Map.Entry<String, Set<String>> entry : dirName2CompName.entrySet()) {
            boolean commit = mmkv.edit().putStringSet(DOWNLOAD_COMPONENTS + entry.getKey(), entry.getValue()).commit();
            if (commit) {
                continue;
            }
            Set<String> compNames = entry.getValue();
            if (compNames == null) {
                continue;
            }
            Iterator<CompDownloadInfo> iterator = compDownloadInfos.iterator();
            while (iterator.hasNext()) {
                CompDownloadInfo compDownloadInfo = iterator.next();
                if (compDownloadInfo != null && compNames.contains(compDownloadInfo.remoteInfo.uniqueName)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 修改download任务的优先级
     *
     * @param compKey：compName
     * @param immediateDownload：下载组件
     */
    public void setDownloadTaskPriority(String compKey, boolean immediateDownload) {
        // Priorities 8 and 2 are the values getDownloadPriority gives for priority 8 and for any
        // value other than 4 or 8. A missing task, or one with empty appData, is only logged.
        String downloadTag = DOWNLOAD_COMP_TAG_PREFIX + compKey;
        CallerInfo callerInfo = queryDownloadInfoByTag(downloadTag);
        if (callerInfo != null && !TextUtils.isEmpty(callerInfo.appData)) {
            if (immediateDownload) {
                IrisDownloadService.getInstance().updatePriority(callerInfo.id, 8);
            } else {
                IrisDownloadService.getInstance().updatePriority(callerInfo.id, 2);
            }
            Logger.d(TAG, "set download task pri success, compKey is %s, immediateDownload is %b", compKey, immediateDownload);
        } else {
            Logger.i(TAG, "download task is not exist");
        }
    }

    /**
     * Looks up the stored caller id for the tag. An empty or missing id returns null; otherwise
     * the result is whatever getCallerInfo returns for that id.
     */
    @Nullable
    private CallerInfo queryDownloadInfoByTag(String downloadTag) {
        String callerInfoId = mmkv.getString(downloadTag, "");
        if (!TextUtils.isEmpty(callerInfoId)) {
            return IrisDownloadService.getInstance().getCallerInfo(callerInfoId);
        }
        return null;
    }
}
