/*
 * Resolves URI strings to local files inside downloaded components. A builder collects the URIs
 * and an optional default directory, then loadPathByUri resolves each URI in one of two ways. URIs
 * with a row in the URI info table go through the new process, which checks that row. The rest
 * fall back to the old process, which looks up host plus path under the default directory. Visit
 * updates, monitoring and failure reports are collected as Runnables during lookup and handed to
 * one background task afterwards, so the caller only pays for the file checks.
 */
package com.valdanor.pinduoduo.arch.vita.uri;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.arch.vita.CompIndexHelper;
import com.valdanor.pinduoduo.arch.vita.VitaUriDebugger;
import com.valdanor.pinduoduo.arch.vita.VitaUriLoader;
import com.valdanor.pinduoduo.arch.vita.VitaUriManager;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.database.uri.UriInfo;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.inner.CompResourceVisitHelper;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.model.VitaUriFile;
import com.valdanor.pinduoduo.arch.vita.module.ErrorTracker;
import com.valdanor.pinduoduo.arch.vita.module.VersionControl;
import com.valdanor.pinduoduo.arch.vita.record.access.CompIdVerUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VitaAB;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.vita.uri.task.FileNotFoundTask;
import com.valdanor.pinduoduo.vita.uri.task.LengthValidateFailTask;
import com.valdanor.pinduoduo.vita.uri.task.NewProcessBeginTask;
import com.valdanor.pinduoduo.vita.uri.task.OldProcessBeginTask;
import com.valdanor.pinduoduo.vita.uri.task.QueueDrainTask;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.util.StringHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

/**
 * Holds the shared collaborators used by every builder it creates; the loader itself keeps no
 * per-request state.
 */
public class VitaUriLoaderImpl implements VitaUriLoader {

    private static final String TAG = "Vita.VitaUriLoaderImpl";

    @NonNull
    private final VitaUriManager vitaUriManager;

    @NonNull
    private final VitaUriDebugger vitaUriDebugger;

    @NonNull
    private final VersionControl versionControl;

    @NonNull
    private final LocalCompInfoManager localCompInfoManager;

    @NonNull
    private final ErrorTracker errorTracker;

    public static final int DEFAULT_STATE = 0;

    /**
     * 读取前是否开启文件大小校验（默认开启）
     */
    private final static boolean ENABLE_LENGTH_VERIFY = TextUtils.equals("true", VitaContext.getConfigCenter().getExpValue("vita_switch_uri_read_length_verify", "true"));

    /**
     * Read once when the class loads; only the exact config value "true" enables it, and then http
     * URIs are looked up under their https key in the debugger and the URI info table.
     */
    private final static boolean ENABLE_COMPAT_HTTP = TextUtils.equals("true", VitaContext.getConfigCenter().getExpValue("vita_uri_compat_http", "false"));

    public VitaUriLoaderImpl(@NonNull VitaUriManager vitaUriManager,
                             @NonNull VitaUriDebugger vitaUriDebugger,
                             @NonNull VersionControl versionControl,
                             @NonNull LocalCompInfoManager localCompInfoManager,
                             @NonNull ErrorTracker errorTracker) {
        this.vitaUriManager = vitaUriManager;
        this.vitaUriDebugger = vitaUriDebugger;
        this.versionControl = versionControl;
        this.localCompInfoManager = localCompInfoManager;
        this.errorTracker = errorTracker;
    }

    /**
     * Inner, non-static class, so every load uses the enclosing loader's collaborators. Each
     * builder owns one Params: each load call overwrites uris while defaultDirectory persists, so
     * reusing a builder keeps the old directory.
     */
    public class BuilderImpl implements Builder {
        private final Params params = new Params();

        @Override
        public @NonNull Builder defaultDirectory(@NonNull String defaultDirectory) {
            this.params.defaultDirectory = defaultDirectory;
            return this;
        }

        @Override
        public @Nullable VitaUriFile load(@NonNull String uri) {
            params.uris = Collections.singletonList(uri);
            return loadPathByUri(params).get(uri);
        }

        @Override
        public @NonNull Map<String, VitaUriFile> load(@NonNull List<String> uris) {
            params.uris = uris;
            return loadPathByUri(params);
        }

        @Override
        public void load(@NonNull List<String> uris, @NonNull Listener listener) {
            params.uris = uris;
            ThreadPoolDelegate.Holder.INSTANCE.executor.executeReserved(ThreadBiz.BS, "VitaUriLoaderImpl#Builder#load", (Runnable) () -> {
                listener.onLoadResult(loadPathByUri(params));
            });
        }
    }

    @Nullable
    private String getDomainAndPath(@NonNull String uri){
        Uri uriObj = Uri.parse(uri);
        String domainAndPath = uriObj.getHost() + uriObj.getPath();
        // Rejects a leading "../" or any "/../" segment, because the result is appended to a base
        // directory and must not climb out of it.
        if(domainAndPath.startsWith("../") || domainAndPath.contains("/../")){// 防止path有越界的问题
            Logger.w(TAG,"getDomainAndPath: found illegal domain and Path in %s", domainAndPath);
            return null;
        }
        return domainAndPath;
    }

    /**
     * 老流程：在默认目录下按 domain + path 寻址
     */
    @NonNull
    private Map<String, VitaUriFile> loadPathByDefaultDirectory(
            @NonNull final List<String> uris,
            @NonNull final String defaultDirectory,
            @NonNull Queue<Runnable> tasks
    ) {

        // Fills the map only for URIs whose file exists, so callers must treat a missing key as
        // not found.
        Map<String, VitaUriFile> resultMap = new HashMap<>();

        for (String uri : uris) {
            // Thread CPU time, not wall time; the difference is reported as the lookup duration.
            long oldProcessStartTime = SystemClock.currentThreadTimeMillis();
            String scheme = uri != null ? Uri.parse(uri).getScheme() : null;
            // Queued before any validation, so empty or rejected URIs are still counted as
            // old-process attempts.
            tasks.add(new OldProcessBeginTask(scheme));

            if (uri == null || TextUtils.isEmpty(uri)) {
                Logger.w(TAG, "loadPathByDefaultDirectory: uri is empty!");
                continue;
            }

            String domainAndPath = getDomainAndPath(uri);
            if(domainAndPath == null || TextUtils.isEmpty(domainAndPath)){
                continue;
            }

            // A debugger hit is returned directly, with no file check and no visit report queued.
            VitaUriFile vitaUriFile = vitaUriDebugger.loadByRelativePath(defaultDirectory, domainAndPath);
            if (vitaUriFile != null) {
                resultMap.put(uri, vitaUriFile);
                continue;
            }

            File defaultDirectoryFile = new File(VitaContext.getComponentDir(),
                StringHelper.appendTwoStrings(
                    StringHelper.builderFrom(defaultDirectory), File.separator, domainAndPath
                ));

            // isFile is false both for a missing path and for a directory, so neither produces a
            // result.
            if (!defaultDirectoryFile.isFile()) {
                Logger.w(TAG, "loadPathByDefaultDirectory: found invalid relativePath: %s", domainAndPath);
                continue;
            }
            final String absPath = defaultDirectoryFile.getAbsolutePath();
            resultMap.put(uri, new VitaUriFile(absPath));

            long oldProcessEndTime = SystemClock.currentThreadTimeMillis();
            // No comp id is known here, so the default directory is passed as the group id;
            // updateVisitAndReport uses it to look one up.
            tasks.add(() -> {
                updateVisitAndReport(domainAndPath, absPath, null,
                        defaultDirectory, scheme, false, oldProcessEndTime - oldProcessStartTime);
            });
        }
        return resultMap;
    }

    @NonNull
    private Map<String, VitaUriFile> loadPathByUri(@NonNull Params params) {
        Logger.i(TAG, "loadPathByUri, params: %s", params);

        // resultPathMap is keyed by the caller's original URI strings, not the rebuilt scheme
        // URIs; tasks collects the deferred side effects from both processes.
        Map<String, VitaUriFile> resultPathMap = new HashMap<>();
        Queue<Runnable> tasks = new LinkedList<>();
        List<Pair<String, UriInfo>> uriInfoPairList = new LinkedList<>();           // 记录 URI 在新表中的 URI 信息
        List<String> oldModeUris = new LinkedList<>();                              // 记录走老逻辑寻址的 URI 列表

        final List<String> uriList = params.uris;
        if (uriList == null || uriList.isEmpty()) {
            Logger.w(TAG, "loadPathByUri, uris could not be empty!");
            return resultPathMap;
        }

        // Before the URI manager is initialized and only on the main thread, every URI goes
        // straight to the old process, skipping the debugger URI lookup and the table; a
        // background rerun is scheduled to record the situation.
        if (!vitaUriManager.isInitialized() && VitaUtils.isMainThread()) {
            oldModeUris.addAll(uriList);
            mainThreadBlockedReport(params);
        } else {
            // 步骤一： 先尝试从调试接口加载，加载命中则直接返回路径
            for (String uri : uriList) {
                if (uri == null) {
                    continue;
                }

                String scheme = Uri.parse(uri).getScheme();
                String uriPath = getDomainAndPath(uri);
                // URIs without a scheme, or whose path was rejected, get no result at all, not
                // even the old-process fallback.
                if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(uriPath)) {
                    continue;
                }

                if(ENABLE_COMPAT_HTTP && "http".equals(scheme)){
                    scheme = "https";
                }
                final String schemeUriString = StringHelper.concatThree(scheme, "://", uriPath);

                VitaUriFile vitaUriFile = vitaUriDebugger.loadByUri(schemeUriString);
                if (vitaUriFile != null) {
                    resultPathMap.put(uri, vitaUriFile);
                    continue;
                }
                // 加载 UriInfo，命中则走新流程寻址，否则走老流程
                UriInfo uriInfo = vitaUriManager.getUriInfo(schemeUriString);
                if (uriInfo != null) {
                    uriInfoPairList.add(new Pair<>(uri, uriInfo));
                } else {
                    oldModeUris.add(uri);
                }
            }
        }
        // 步骤二：如果 URI 在 URI 信息表中有命中结果，则校验版本控制和文件后返回路径
        if (!uriInfoPairList.isEmpty()) {
            resultPathMap.putAll(loadPathByUriMap(uriInfoPairList, tasks));
        }

        // 步骤三：如果没有命中 URI 路径映射信息，则回退到老流程做寻址
        if (!oldModeUris.isEmpty() && params.defaultDirectory != null) {
            resultPathMap.putAll(loadPathByDefaultDirectory(oldModeUris, params.defaultDirectory, tasks));
        }

        if (!tasks.isEmpty()) {
            // All queued tasks from both processes are handed over together in one reserved
            // executor task.
            ThreadPoolDelegate.Holder.INSTANCE.executor
                    .executeReserved(
                            ThreadBiz.BS,
                            "VitaUriLoaderImpl#loadPathByUri",
                            new QueueDrainTask(tasks));
        }
        if (VitaAB.enableVitaAccessRecorder()) {
            // Reports the comp ids and versions of every resolved file, including debugger hits.
            VitaContext.getModuleProvider().vitaAccessRecorder().dispatchOnCompAccessEvent(CompIdVerUtils.toCompIdVerList(resultPathMap.values()));
        }
        Logger.i(TAG, "loadPathByUri, params: %s, result: %s", params, resultPathMap);
        return resultPathMap;
    }

    @NonNull
    private Map<String, VitaUriFile> loadPathByUriMap(@NonNull final List<Pair<String, UriInfo>> uriInfoPairList, @NonNull Queue<Runnable> tasks){
        // 寻址
        Map<String, VitaUriFile> resultPathMap = new HashMap<>();
        // URI 寻址
        for (Pair<String, UriInfo> uriInfoPair : uriInfoPairList) {
            long processStartTime = SystemClock.currentThreadTimeMillis();
            String uri = uriInfoPair.first;
            UriInfo uriInfo = uriInfoPair.second;
            String scheme = Uri.parse(uri).getScheme();
            // Queued for every row, before validation, mirroring the old process.
            tasks.add(new NewProcessBeginTask(scheme));

            if (uriInfo.compId == null || uriInfo.relativePath == null || uriInfo.absolutePath == null || uriInfo.version == null) {
                Logger.w(TAG, "loadPathByUriMap, UriInfo is invalid! UriInfo: %s", uriInfo);
                continue;
            }
            // 是否被版本控制拦截
            if (!versionControl.isValid(uriInfo.compId, uriInfo.version)) {
                Logger.w(TAG, "loadPathByUriMap, hit version control! UriInfo: %s", uriInfo);
                continue;
            }
            File uriFile = new File(uriInfo.absolutePath);
            if (!uriFile.isFile()) {
                Logger.w(TAG, "loadPathByUriMap, file is invalid now! UriInfo: %s", uriInfo);
                tasks.add(new FileNotFoundTask(scheme, uriInfo));
                continue;
            }
            // A stored length of -1 disables the check for that row; a stored 1024 against an
            // actual 1000 bytes rejects the file.
            if (ENABLE_LENGTH_VERIFY && uriInfo.length != -1 && uriInfo.length != uriFile.length()) {
                Logger.w(TAG, "loadPathByUriMap, file length verify failed! file length: %s, UriInfo: %s", uriFile.length(), uriInfo);
                tasks.add(new LengthValidateFailTask(scheme, uriInfo));
                continue;
            }
            // Stays 0 unless the locally installed component has exactly the version recorded in
            // the row.
            long installTime = 0;
            LocalComponentInfo localComponentInfo = localCompInfoManager.getLocalComp(uriInfo.compId);
            if (localComponentInfo != null && Objects.equals(uriInfo.version, localComponentInfo.version)) {
                installTime = localComponentInfo.getInstallTime();
            }

            resultPathMap.put(uri, new VitaUriFile(uriInfo, installTime));
            long processEndTime = SystemClock.currentThreadTimeMillis();
            tasks.add(()->updateVisitAndReport(uriInfo.relativePath, uriInfo.absolutePath, uriInfo.compId, null, scheme, true, processEndTime - processStartTime));
        }
        return resultPathMap;
    }

    /**
     * Runs the whole lookup again on a pool thread. Because that thread is not the main thread,
     * the rerun takes the table path, and its own side-effect tasks are queued as well.
     */
    private void mainThreadBlockedReport(@NonNull final Params params){
        ThreadPoolDelegate.Holder.INSTANCE.executor
                .executeReserved(
                        ThreadBiz.BS,
                        "VitaUriLoaderImpl#mainThreadBlockedReport",
                        (Runnable) () -> {
                            Map<String, VitaUriFile> result = loadPathByUri(params);
                            // Each resolved URI whose file carries a comp id is tracked once with
                            // code 39; URIs without a comp id are not reported.
                            for(Map.Entry<String, VitaUriFile> entry : result.entrySet()){
                                if(entry == null){
                                    continue;
                                }
                                VitaUriFile vitaUriFile = entry.getValue();
                                if(vitaUriFile == null || vitaUriFile.getCompId() == null){
                                    continue;
                                }
                                // 39: 主线程因 URI 管理未初始化而阻塞
                                errorTracker.track(vitaUriFile.getCompId(), 39,  entry.getKey());
                            }
                        });
    }

    /**
     * Does nothing without an absolute path. A missing comp id is resolved through the group index
     * only when exactly one name matches; otherwise the calls below run with the missing id.
     */
    private void updateVisitAndReport(@NonNull final String relativePath, @Nullable final String absolutePath, @Nullable String compId, @Nullable String groupId, @Nullable String scheme, boolean isNewProcess, long duration){
        if(absolutePath == null){
            return;
        }
        if(TextUtils.isEmpty(compId)){
            List<String> compIdList = CompIndexHelper.getInstance().findRealNameByGroupId(groupId, relativePath);
            if(compIdList != null && compIdList.size() == 1){
                compId = compIdList.get(0);
            }
        }
        CompIndexHelper.getInstance().reportResourceInfoByCompRepresent(compId, relativePath);
        CompResourceVisitHelper.getInstance().updateVisitData(compId, relativePath);
        VitaContext.getVitaManager().compFirstHitProcess(compId, absolutePath, relativePath);
        // The event name separates table-based reads from default-directory reads.
        VitaUriMonitor.onReadFinish(isNewProcess ? "onReadNewProcessFinish" : "onReadOldProcessFinish", scheme, compId, duration);
    }

    @Override
    public @NonNull VitaUriLoader.Builder builder() {
        return new BuilderImpl();
    }

    /**
     * Mutable holder shared between a builder and any async load it started. The private
     * constructor still allows creation inside this file, since nested-class members are
     * accessible to the outer class.
     */
    public static class Params {
        private Params() {
        }

        public @Nullable List<String> uris;
        public @Nullable String defaultDirectory;

        @Override
        public String toString() {
            return StringHelper.appendStringCharChar(StringHelper.builderFrom("Params{uris=").append(uris).append(", defaultDirectory='"), defaultDirectory, '\'', '}');
        }
    }
}
