/*
 * Keeps an index, per component directory, from component name to the set of relative file paths
 * that component keeps, so that a path can be mapped back to the components that hold it. A
 * directory's index is loaded into mIndexMap on the first findRealNameByGroupId query for it,
 * either from persisted sets in key-value stores or by rebuilding them with
 * VitaFileManager.readKeepFiles. updateCompIndex writes each set with an update flag set before
 * the write and cleared after it, so a write that was cut short is rebuilt on the next load;
 * deleteIndex and the remove listener drop entries. Loading and updating the same directory are
 * serialized by one lock object per directory name.
 */
package com.valdanor.pinduoduo.arch.vita;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.inner.VitaFileManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ProcessUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ReportUtil;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.vita.comp.local.LocalCompListenerNotifier;
import com.valdanor.pinduoduo.vita.task.RemoveIndexTask;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.util.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description：componentInfo索引.
 */

public class CompIndexHelper {
    /**
     * Prefixed to a directory name to name the per-directory store used when
     * ABUtils.openIndexOptimize() is off.
     */
    private static final String MMKV_DIR_PREFIX = "vita_index_";
    private static final String TAG = "Vita.CompIndexHelper";
    /**
     * This store holds only the update_ and delete_ marker flags, never file sets.
     */
    private static final String COMP_INDEX_COMMON_MMKV = "comp_index_common";
    /**
     * When the optimization switch is on, this single store holds file sets keyed by component
     * name alone; the name is also used as the report event name.
     */
    private static final String COMP_INDEX_MMKV = "comp_index";

    /**
     * Flag keys are built as prefix + dirName + "_" + compName; an update flag that is still true
     * at load time means a persisted write did not complete.
     */
    private static final String FLAG_UPDATE = "update_";
    private static final String FLAG_DELETE = "delete_";

    @Nullable
    private IVitaMMKV mmkv;

    @Nullable
    private IVitaMMKV compIndexMMKV;

    /**
     * dirName -> (compName -> kept relative paths); the in-memory index that findRealNameByGroupId
     * searches.
     */
    private final Map<String, Map<String, Set<String>>> mIndexMap = new ConcurrentHashMap<>();

    /**
     * Set to true for a directory after its first scan, so loadCompIndexByDir scans each directory
     * once per instance.
     */
    private final Map<String, Boolean> mLoadCompIndexStatusMap = new ConcurrentHashMap<>();

    /**
     * One monitor per directory name, created on demand by getLoadIndexDirLockMap.
     */
    private final Map<String, Object> mLoadIndexDirLockMap = new ConcurrentHashMap<>();

    /**
     * Shared monitor handed out when the directory name is empty.
     */
    private final Object mDefaultObjLock = new Object();

    private static volatile CompIndexHelper sInstance;

    /**
     * Registers a listener with the local component manager. Add, upgrade and downgrade events are
     * forwarded to LocalCompListenerNotifier, while a removal posts a RemoveIndexTask to a BS
     * handler, so the index clean-up is queued there instead of running inline.
     */
    private CompIndexHelper() {
        LocalCompInfoManager.Listener listener = new LocalCompInfoManager.Listener() {

            @Override
            public void onCompAdd(LocalComponentInfo componentInfo, boolean isDelta) {
                // Here this is the anonymous listener, not the helper; only the remove path hands
                // the outer CompIndexHelper to its task.
                LocalCompListenerNotifier.notifyCompAdd(this, componentInfo, isDelta);
            }

            @Override
            public void onCompUpgrade(LocalComponentInfo oldInfo, LocalComponentInfo newInfo, boolean isDelta) {
                LocalCompListenerNotifier.notifyCompUpgrade(this, oldInfo, newInfo, isDelta);
            }

            @Override
            public void onCompDowngrade(LocalComponentInfo oldInfo, LocalComponentInfo newInfo, boolean isDelta) {
                LocalCompListenerNotifier.notifyCompDowngrade(this, oldInfo, newInfo, isDelta);
            }

            @Override
            public void onCompRemove(@NonNull final LocalComponentInfo componentInfo, final boolean isDelta) {
                ThreadHandler threadHandler = HandlerBuilder.createHandler(ThreadBiz.BS);
                RemoveIndexTask removeIndexTask = new RemoveIndexTask(CompIndexHelper.this, isDelta, componentInfo);

                threadHandler.handler.post(removeIndexTask);
            }
        };

        VitaContext.getModuleProvider().localCompInfoManager().addListener(listener);
    }

    /**
     * The per-directory store is requested from the provider on every call; it is not cached here.
     */
    private IVitaMMKV getCompIndexMMKV(String dirName) {
        return VitaContext.getVitaProvider().provideMmkv(MMKV_DIR_PREFIX + dirName, true, null);
    }

    /**
     * Returns the registered map for the directory or a fresh, unregistered ConcurrentHashMap; a
     * caller that changes it must put it back into mIndexMap, as updateCacheIndex and
     * removeCacheIndex do.
     */
    private synchronized Map<String, Set<String>> getCompIndexMap(String dirName) {
        Map<String, Set<String>> map = mIndexMap.get(dirName);
        return map == null ? new ConcurrentHashMap<String, Set<String>>() : map;
    }

    @NonNull
    private IVitaMMKV getIndexMmkv() {
        if (compIndexMMKV != null) {
            return compIndexMMKV;
        }
        synchronized (CompIndexHelper.class) {
            if (compIndexMMKV == null) {
                compIndexMMKV = VitaContext.getVitaProvider().provideMmkv(COMP_INDEX_MMKV, true, null);
                Logger.i(TAG, "on init mmkv: %s, isTitan: %s", COMP_INDEX_MMKV, ProcessUtils.isTitanProcess());
            }
        }

        return compIndexMMKV;
    }

    /**
     * Double-checked singleton; the first call also runs the constructor, which registers the
     * listener through VitaContext, so the module provider must be available by then.
     */
    public static CompIndexHelper getInstance() {
        if (sInstance == null) {
            synchronized (CompIndexHelper.class) {
                if (sInstance == null) {
                    sInstance = new CompIndexHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized so that two threads asking about the same new directory get the same lock
     * object; an empty name falls back to mDefaultObjLock.
     */
    private synchronized Object getLoadIndexDirLockMap(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            Logger.w(TAG, "getLoadIndexDirLockMap dirName: %s", dirName);
            return mDefaultObjLock;
        }
        Object obj = mLoadIndexDirLockMap.get(dirName);
        if (obj == null) {
            obj = new Object();
            mLoadIndexDirLockMap.put(dirName, obj);
        }

        return obj;
    }

    @NonNull
    private IVitaMMKV getMmkv() {
        if (mmkv != null) {
            return mmkv;
        }
        synchronized (CompIndexHelper.class) {
            if (mmkv == null) {
                mmkv = VitaContext.getVitaProvider().provideMmkv(COMP_INDEX_COMMON_MMKV, true, null);
                Logger.i(TAG, "on init mmkv: %s, isTitan: %s", COMP_INDEX_COMMON_MMKV, ProcessUtils.isTitanProcess());
            }
        }

        return mmkv;
    }

    /**
     * Builds the in-memory index for one directory by visiting each local component whose dirName
     * matches. Returns true if the directory was already loaded or once the scan is done, and
     * false for an empty name or a null component list; in the false cases the directory stays
     * unloaded and the next query tries again.
     */
    private boolean loadCompIndexByDir(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            Logger.w(TAG, "loadCompIndexByDir dirName: %s", dirName);
            return false;
        }
        boolean result = true;
        // The status is checked inside the per-directory lock, so two concurrent first queries do
        // not both scan; updateCompIndex takes the same lock.
        synchronized (getLoadIndexDirLockMap(dirName)) {
            Boolean loadedStatus = mLoadCompIndexStatusMap.get(dirName);
            if (loadedStatus != null && loadedStatus) {
                Logger.w(TAG, "loadCompIndexByDir has loaded dirName: %s", dirName);
                return true;
            }
            Logger.i(TAG, "loadCompIndexByDir start load dirName: %s", dirName);
            long loadStartTime = System.currentTimeMillis();
            Map<String, Set<String>> compIndexMap = getCompIndexMap(dirName);
            List<LocalComponentInfo> allLocalComponentInfo = VitaContext.getVitaManager().getAllLocalCompInfo();

            if (allLocalComponentInfo == null) {
                Logger.w(TAG, "loadCompIndexByDir allLocalComponentInfo is  null");
                return false;
            }
            for (LocalComponentInfo info : allLocalComponentInfo) {
                if (info == null || !TextUtils.equals(dirName, info.dirName)) {
                    continue;
                }
                // The switch picks the layout: on reads sets from the shared comp_index store, off
                // reads them from the per-directory store.
                if (ABUtils.openIndexOptimize()) {
                    loadLocalCompIndex(dirName, info.uniqueName);
                } else {
                    loadLocalCompIndex(dirName, info.uniqueName, compIndexMap);
                }
            }

            // Marked as loaded even if some components could not be restored; those stay absent
            // until they are updated.
            mLoadCompIndexStatusMap.put(dirName, true);

            // Elapsed wall-clock milliseconds: for example, a start of 1000 and an end of 1250
            // report 250.
            long loadTime = System.currentTimeMillis() - loadStartTime;
            reportIndexData(loadTime, dirName);
            Logger.i(TAG, "loadCompIndexByDir end load dirName: %s", dirName);
        }

        return result;
    }

    /**
     * Restores one component's entry for the per-directory layout. A pending update flag forces a
     * rebuild from the component's current version, and a delete flag removes the entry. Otherwise
     * the persisted set is cached, or rebuilt if it is missing or empty.
     */
    private boolean loadLocalCompIndex(String dirName, String compName, Map<String, Set<String>> compIndexMap) {
        if (getMmkv().getBoolean(FLAG_UPDATE + dirName + "_" + compName)) {
            LocalComponentInfo localComponentInfo = VitaFileManager.get().getLocalComponent(compName);
            if (localComponentInfo == null) {
                Logger.w(TAG, "loadLocalCompIndex compName: %s localComponentInfo is null", compName);
                return false;
            }
            Logger.i(TAG, "loadLocalCompIndex compName: %s contain update flag， version: %s", compName, localComponentInfo.version);
            // oldDirName is null here, so no other directory is touched.
            updateCompIndex(dirName, compName, localComponentInfo.version, null);
        } else if (getMmkv().getBoolean(FLAG_DELETE + dirName + "_" + compName)) {
            Logger.i(TAG, "loadLocalCompIndex compName: %s contain delete flag", compName);
            deleteIndex(dirName, compName);
            getMmkv().getBoolean("delete_" + dirName + "_" + compName, false);
        } else {
            Logger.i(TAG, "loadLocalCompIndex compName: %s", compName);
            IVitaMMKV dirMmkv = getCompIndexMMKV(dirName);
            Set<String> files = dirMmkv.getStringSet(compName, null);
            // An empty stored set is treated like a missing one and is rebuilt through
            // readKeepFiles.
            if (files == null || files.size() <= 0) {
                LocalComponentInfo localComponentInfo = VitaFileManager.get().getLocalComponent(compName);
                if (localComponentInfo == null) {
                    return false;
                }

                updateCompIndex(dirName, compName, localComponentInfo.version, null);
            } else {
                // The directory map is fetched again here because an earlier rebuild may have
                // registered a different map than the one passed in.
                updateCacheIndex(dirName, compName, files);
            }
        }

        return true;
    }

    /**
     * Reports whether a lookup hit a real file. A null list or more than one match is not
     * reported. No match reports isFire false. A single match reports true only if the component
     * folder joined with the formatted path exists.
     */
    private void relativeAccessRate(String queryCompId, List<String> compNames, String relativePath) {
        if (compNames == null || compNames.size() > 1) {
            Logger.w(TAG, "relativeAccessRate compNames: %s", compNames);
            return;
        }

        Map<String, String> map = new HashMap<>();
        Map<String, String> extraMap = new HashMap<>();
        map.put("type", "relativeAccessRate");
        if (compNames.isEmpty()) {
            Logger.e(TAG, "relativeAccessRate queryCompId: %s compNames is empty, relativePath: %s", queryCompId, relativePath);
            map.put("isFire", Boolean.FALSE.toString());
        } else {
            String fireCompName = compNames.get(0);
            LocalComponentInfo localComponentInfo = VitaFileManager.get().getLocalComponent(fireCompName);
            if (localComponentInfo != null) {
                extraMap.put("version", localComponentInfo.version);
            }
            // Any exception while resolving the id, the folder or the file counts as a miss
            // instead of stopping the report.
            try {
                map.put("compId", CompIdUtils.getCompId(fireCompName));
                String folder = VitaFileManager.get().getComponentFolder(fireCompName);
                String formatRelativePath = VitaUtils.formatPath(relativePath);
                File file = new File(folder + File.separator + formatRelativePath);
                if (file.exists()) {
                    map.put("isFire", Boolean.TRUE.toString());
                } else {
                    map.put("isFire", Boolean.FALSE.toString());
                }
            } catch (Exception exception) {
                map.put("isFire", Boolean.FALSE.toString());
            }
        }

        extraMap.put("relativePath", relativePath);
        extraMap.put("queryCompId", CompIdUtils.getCompId(queryCompId));
        Logger.i(TAG, "relativeAccessRate tagMap: %s extraMap: %s", map, extraMap);
        ReportUtil.report("relativeAccessRate", map, extraMap, null, null);
    }

    /**
     * Puts the map back so that the directory stays registered even when getCompIndexMap had to
     * return a fresh map.
     */
    private void removeCacheIndex(String groupId, String compName) {
        Map<String, Set<String>> compIndexMap = getCompIndexMap(groupId);
        compIndexMap.remove(compName);

        mIndexMap.put(groupId, compIndexMap);
    }

    /**
     * Reports only when two or more components keep the same path, listing each one as
     * compId:version.
     */
    private void reportDuplicateFile(List<String> compNames, String relativePath) {
        if (compNames == null) {
            Logger.w(TAG, "reportDuplicateFile compNames is null");
            return;
        }
        if (compNames.size() > 1) {
            Map<String, String> map = StringHelper.singletonMap("type", "fileDuplicate");
            Map<String, String> extraMap = StringHelper.singletonMap("filePath", relativePath);
            StringBuilder compInfo = new StringBuilder();
            for (String comp : compNames) {
                LocalComponentInfo localComponentInfo = VitaFileManager.get().getLocalComponent(comp);
                if (localComponentInfo == null) {
                    continue;
                }
                compInfo.append(CompIdUtils.getCompId(comp)).append(":").append(localComponentInfo.version).append(",");
            }
            if (compInfo.length() != 0) {
                // Drops the trailing comma: "a:1,b:2," becomes "a:1,b:2". Components with no local
                // info are skipped, and the key is left out if none remain.
                extraMap.put("compInfo", compInfo.substring(0, compInfo.length() - 1));
            }
            Logger.i(TAG, "reportDuplicateFile map: %s extraMap: %s", map, extraMap);
            ReportUtil.report(COMP_INDEX_MMKV, map, extraMap, null, null);
        }
    }

    /**
     * Sends the directory name as a tag and the load time in milliseconds as a numeric metric.
     */
    private void reportIndexData(long loadTime, String dirName) {
        Map<String, String> map = StringHelper.pairMap("type", "indexSizeAndLoadTime", "dirName", dirName);
        Map<String, Long> longMap = new HashMap<>();
        longMap.put("indexLoadTime", loadTime);
        Logger.i(TAG, "reportIndexData map: %s longMap: %s", map, longMap);
        ReportUtil.report(COMP_INDEX_MMKV, map, null, null, longMap);
    }

    /**
     * Replaces the component's whole set instead of merging it, then registers the directory map.
     */
    private void updateCacheIndex(String groupId, String compName, Set<String> keepFileSet) {
        Logger.i(TAG, "updateCacheIndex files size: %d", keepFileSet.size());
        Map<String, Set<String>> compIndexMap = getCompIndexMap(groupId);
        compIndexMap.put(compName, keepFileSet);
        mIndexMap.put(groupId, compIndexMap);
    }

    /**
     * Removes a component from a loaded directory's in-memory index and from the store the
     * optimization switch selects. Returns false without touching storage when the directory has
     * no in-memory map yet.
     */
    public boolean deleteIndex(String dirName, String compName) {
        Map<String, Set<String>> compIndexMap = mIndexMap.get(dirName);
        if (compIndexMap == null) {
            return false;
        }
        Logger.i(TAG, "deleteIndex dir:%s  compName: %s", dirName, compName);
        compIndexMap.remove(compName);
        getMmkv().putBoolean(FLAG_DELETE + dirName + compName, true).commit();
        if (ABUtils.openIndexOptimize()) {
            getIndexMmkv().remove(compName).commit();
        } else {
            getCompIndexMMKV(dirName).remove(compName).commit();
        }
        getMmkv().putBoolean("delete_" + dirName + "_" + compName, false).commit();
        return true;
    }

    /**
     * With a component name and no path, returns a list holding just that name. Otherwise it finds
     * the component's directory and searches that directory's index. Returns null for missing
     * inputs, an unknown component or a component with no directory.
     */
    public List<String> findRealNameByCompRepresent(String representCompName, String relativePath) {
        if (!TextUtils.isEmpty(representCompName) && TextUtils.isEmpty(relativePath)) {
            List<String> results = new ArrayList<>();
            results.add(representCompName);
            return results;
        }
        if (TextUtils.isEmpty(representCompName) || TextUtils.isEmpty(relativePath)) {
            Logger.w(TAG, "findRealNameByCompRepresent compName: %s relativePath: %s", representCompName, relativePath);
            return null;
        }
        LocalComponentInfo componentInfo = VitaFileManager.get().getLocalComponent(representCompName);
        if (componentInfo == null) {
            return null;
        }
        if (TextUtils.isEmpty(componentInfo.dirName)) {
            Logger.w(TAG, "findRealNameByCompRepresent compName: %s dir is empty", representCompName);
            return null;
        }
        return findRealNameByGroupId(componentInfo.dirName, relativePath);
    }

    /**
     * Returns null for empty arguments, and an empty list when loading fails or no map exists.
     * Otherwise it returns every component whose kept set contains the normalized path; more than
     * one result means the file is duplicated.
     */
    public List<String> findRealNameByGroupId(String dirName, String relativePath) {
        if (TextUtils.isEmpty(dirName) || TextUtils.isEmpty(relativePath)) {
            Logger.w(TAG, "findRealNameByGroupId groupId: %s relativePath: %s", dirName, relativePath);
            return null;
        }
        List<String> findRealList = new ArrayList<>();
        // The first query for a directory triggers its load, which can read storage and rebuild
        // sets.
        boolean load = loadCompIndexByDir(dirName);

        if (!load) {
            Logger.w(TAG, "findRealNameByGroupId isLoaded false, groupId: %s  relativePath: %s", dirName, relativePath);
            return findRealList;
        }
        // Lookup uses the VitaUtils.formatPath form of the path, so a stored entry matches only if
        // it equals that form.
        String formatRelativePath = VitaUtils.formatPath(relativePath);
        Map<String, Set<String>> compIndexMap = mIndexMap.get(dirName);
        if (compIndexMap == null) {
            Logger.w(TAG, "findRealNameByGroupId compIndexMap is null");
            return findRealList;
        }
        Set<Map.Entry<String, Set<String>>> entrySet = compIndexMap.entrySet();
        // Iteration tolerates concurrent updates, because every directory map put into mIndexMap
        // is a ConcurrentHashMap from getCompIndexMap.
        for (Iterator<Map.Entry<String, Set<String>>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Set<String>> next = iterator.next();
            if (next == null) {
                continue;
            }
            String compName = next.getKey();
            Set<String> keepFiles = next.getValue();
            if (TextUtils.isEmpty(compName) || keepFiles == null) {
                continue;
            }
            boolean isContain = keepFiles.contains(formatRelativePath);
            if (isContain) {
                Logger.i(TAG, "findRealNameByGroupId formatRelativePath: %s", formatRelativePath);
                findRealList.add(compName);
            }
        }

        return findRealList;

    }

    /**
     * Queues a single task on the BS thread pool that runs the lookup, then the duplicate report,
     * then the hit-rate report, so the caller does not run the index load itself.
     */
    public void reportResourceInfoByCompRepresent(final String queryCompId, final String relativePath) {
        ThreadPoolDelegate threadPoolDelegate = ThreadPoolDelegate.InstanceHolder.INSTANCE;
        ThreadBiz threadBiz = ThreadBiz.BS;
        Runnable runnable = () -> {
            List<String> compList = findRealNameByCompRepresent(queryCompId, relativePath);
            reportDuplicateFile(compList, relativePath);//上报重复文件
            relativeAccessRate(queryCompId, compList, relativePath);//上报命中情况
        };
        threadPoolDelegate.delegate.executeReserved(threadBiz, "CompIndexHelper#reportResourceInfoByCompRepresent", runnable);
    }

    /**
     * Rebuilds a component's set from readKeepFiles for the given version, caches it, and persists
     * it to the per-directory store. If oldDirName is a different non-empty directory, the
     * component is also removed from that directory. Any exception clears the cached entry and
     * returns false.
     */
    public boolean updateCompIndex(String dirName, String compName, String versionName, String oldDirName) {
        synchronized (getLoadIndexDirLockMap(dirName)) {
            try {
                Set<String> fileSet = VitaFileManager.get().readKeepFiles(dirName, compName, versionName);
                final Set<String> keepFileSet = new HashSet<>();
                for (String path : fileSet) {
                    // Directory entries are dropped: "img/" is skipped while "img/a.png" is kept.
                    if (path.endsWith("/")) {
                        continue;
                    }
                    keepFileSet.add(path);
                }
                updateCacheIndex(dirName, compName, keepFileSet);

                if (!TextUtils.isEmpty(oldDirName) && !TextUtils.equals(dirName, oldDirName)) {
                    removeCacheIndex(oldDirName, compName);
                    deleteIndex(oldDirName, compName);
                }
                // The update flag is set before the persisted write and cleared after it; if the
                // process stops in between, loadLocalCompIndex sees the flag and rebuilds the set.
                getMmkv().putBoolean(FLAG_UPDATE + dirName + "_" + compName, true).commit();
                getCompIndexMMKV(dirName).putStringSet(compName, keepFileSet).commit();
                getMmkv().putBoolean(FLAG_UPDATE + dirName + "_" + compName, false).commit();

            } catch (Exception exception) {
                Logger.e(TAG, "upgradeCreateIndex exception", exception);
                // On failure the cached entry is removed, leaving the component absent rather than
                // holding a partly built set.
                removeCacheIndex(dirName, compName);
                return false;
            }
        }
        return true;
    }

    /**
     * Counterpart of the three-argument loader for the optimized layout: it handles the flags the
     * same way, but reads persisted sets from the shared comp_index store keyed only by component
     * name.
     */
    private boolean loadLocalCompIndex(String dirName, String compName) {
        if (getMmkv().getBoolean(FLAG_UPDATE + dirName + "_" + compName)) {
            LocalComponentInfo localComponentInfo = VitaFileManager.get().getLocalComponent(compName);
            if (localComponentInfo == null) {
                Logger.w(TAG, "loadLocalCompIndex compName: %s localComponentInfo is null", compName);
                return false;
            }
            Logger.i(TAG, "loadLocalCompIndex compName: %s contain update flag， version: %s", compName, localComponentInfo.version);
            updateCompIndex(dirName, compName, localComponentInfo.version);
        } else if (getMmkv().getBoolean(FLAG_DELETE + dirName + "_" + compName)) {
            Logger.i(TAG, "loadLocalCompIndex compName: %s contain delete flag", compName);
            deleteIndex(dirName, compName);
            getMmkv().getBoolean("delete_" + dirName + "_" + compName, false);
        } else {
            Set<String> files = getIndexMmkv().getStringSet(compName, null);
            if (files == null || files.size() <= 0) {
                Logger.i(TAG, "loadLocalCompIndex compName: %s", compName);
                LocalComponentInfo localComponentInfo = VitaFileManager.get().getLocalComponent(compName);
                if (localComponentInfo == null) {
                    return false;
                }
                updateCompIndex(dirName, compName, localComponentInfo.version);
            } else {
                updateCacheIndex(dirName, compName, files);
            }
        }

        return true;
    }

    /**
     * Update for the optimized layout, with the same filtering and flag bracketing as the
     * four-argument version. It writes to the shared comp_index store and does not handle a move
     * between directories.
     */
    public boolean updateCompIndex(String dirName, String compName, String versionName) {
        synchronized (getLoadIndexDirLockMap(dirName)) {
            try {
                Set<String> fileSet = VitaFileManager.get().readKeepFiles(dirName, compName, versionName);
                final Set<String> keepFileSet = new HashSet<>();
                for (String path : fileSet) {
                    if (path.endsWith("/")) {
                        continue;
                    }
                    keepFileSet.add(path);
                }
                updateCacheIndex(dirName, compName, keepFileSet);

                getMmkv().putBoolean(FLAG_UPDATE + dirName + "_" + compName, true).commit();
                getIndexMmkv().putStringSet(compName, keepFileSet).commit();
                getMmkv().putBoolean(FLAG_UPDATE + dirName + "_" + compName, false).commit();

            } catch (Exception exception) {
                Logger.e(TAG, "upgradeCreateIndex exception", exception);
                removeCacheIndex(dirName, compName);
                return false;
            }
        }
        return true;
    }

}
