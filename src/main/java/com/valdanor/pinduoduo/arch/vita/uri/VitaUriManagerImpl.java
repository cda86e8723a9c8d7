/*
 * Keeps an in-memory index from a URI string to the UriInfo records that serve it, backed by a
 * database table and derived from locally installed components. A listener registered with
 * LocalCompInfoManager in the constructor turns component add, upgrade, downgrade and remove
 * events into insertUri, updateUri and deleteUri. Those methods change the map and, when the event
 * flag is true, the database as well. The map is filled lazily by ensureInit, which loads all rows
 * from the database or, if the table throws UriTableAccessException, rebuilds the rows from every
 * local component. Every method that changes the map or its lists is synchronized on this
 * instance, because the lists held inside the ConcurrentHashMap are plain ArrayLists.
 */
package com.valdanor.pinduoduo.arch.vita.uri;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.arch.vita.VitaUriManager;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.database.VitaDatabaseProvider;
import com.valdanor.pinduoduo.arch.vita.database.uri.UriInfo;
import com.valdanor.pinduoduo.arch.vita.database.uri.UriTableAccessException;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.utils.Md5CheckerReader;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.vita.patch.inner.Md5Checker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Vita URI 管理者.
 */
public class VitaUriManagerImpl implements VitaUriManager {

    private static final String TAG = "Vita.VitaUriManagerImpl";

    // 将 Comp 中 Schema 为 HTTP 的 URI 兼容为 HTTPS
    private static final boolean ENABLE_COMPAT_HTTP = TextUtils.equals("true",
            VitaContext.getConfigCenter().getExpValue("vita_uri_compat_http",
                    "false"));
    // 开启后，完整性检测时删除本地已不存在组件的 URI
    private static final boolean ENABLE_COMPAT_MMKV = TextUtils.equals("true",
            VitaContext.getConfigCenter().getExpValue("vita_local_comp_record_sync_mmkv",
                    "false"));

    /**
     * Supplies the URI table DAO through safelyUriDao(), whose calls can throw
     * UriTableAccessException; every caller here catches it, logs, and keeps going with only the
     * memory map changed.
     */
    @NonNull
    private final VitaDatabaseProvider databaseProvider;
    @NonNull
    private final LocalCompInfoManager localCompInfoManager;

    // 记录 URI 与 UriInfo 的映射关系
    private final Map<String, List<UriInfo>> uriMap = new ConcurrentHashMap<>();

    /**
     * Set to true only at the end of initUriMap, after the map is loaded; ensureInit reads it
     * without the lock, and initUriMap checks it again under the lock so the load runs once.
     */
    private volatile boolean isInitialized = false;
    // 避免重复提交异步初始化
    private volatile boolean doInit = false;

    /**
     * Every callback first passes checkOptAccess, then forwards the new component and its fromMmkv
     * flag; the flag arrives as the isInit parameter and decides whether the database is written
     * as well as the memory map. Upgrade and downgrade both use updateUri and ignore oldComponent,
     * because updateUri removes by unique name before re-inserting.
     */
    private final LocalCompInfoManager.Listener localCompListener
            = new LocalCompInfoManager.Listener() {
        @Override
        public void onCompAdd(@NonNull LocalComponentInfo component, boolean fromMmkv) {
            if (!checkOptAccess(component)) {
                return;
            }
            insertUri(component, fromMmkv);
        }

        @Override
        public void onCompDowngrade(
                @NonNull LocalComponentInfo oldComponent,
                @NonNull LocalComponentInfo component,
                boolean fromMmkv
        ) {
            if (!checkOptAccess(component)) {
                return;
            }
            updateUri(component, fromMmkv);
        }

        @Override
        public void onCompRemove(@NonNull LocalComponentInfo component, boolean fromMmkv) {
            if (!checkOptAccess(component)) {
                return;
            }
            deleteUri(component, fromMmkv);
        }

        @Override
        public void onCompUpgrade(
                @NonNull LocalComponentInfo oldComponent,
                @NonNull LocalComponentInfo component,
                boolean fromMmkv
        ) {
            if (!checkOptAccess(component)) {
                return;
            }
            updateUri(component, fromMmkv);
        }
    };

    /**
     * Registers the listener at once, so component events can arrive before init(); on the main
     * process such events trigger the lazy load themselves, while on other processes
     * checkOptAccess drops them until the map is initialized.
     */
    public VitaUriManagerImpl(
            @NonNull VitaDatabaseProvider databaseProvider,
            @NonNull LocalCompInfoManager localCompInfoManager
    ) {
        this.databaseProvider = databaseProvider;
        this.localCompInfoManager = localCompInfoManager;
        localCompInfoManager.addListener(localCompListener);
    }

    /**
     * 所有对 URI 的操作均需要判断：如果 Component 内的 Schema 数量为 0，或者非主进程未初始化时不
     * 操作。
     *
     * @param component LocalComponent
     * @return 是否操作
     */
    private boolean checkOptAccess(@NonNull LocalComponentInfo component) {
        // 构造 UriInfo 时需要补充 schema，如果无 schema 直接返回
        if (component.schemas == null || component.schemas.isEmpty()) {
            // A component without schemas would yield no URIs in compToUri, so the event is
            // dropped before any load or database access.
            return false;
        }
        // 1、主进程直接操作; 2、非主进程需要在 Initialize 之后操作
        return VitaUtils.isMainProcess() || isInitialized;
    }

    /**
     * 将 LocalComponent 转化为 UriInfo
     *
     * @param component LocalComponent
     * @return UriInfo list
     */
    @NonNull
    private List<UriInfo> compToUri(@Nullable LocalComponentInfo component) {
        List<UriInfo> uriInfoList = new ArrayList<>();
        if (component != null
                && component.uniqueName != null
                && component.version != null
                && component.schemas != null && !component.schemas.isEmpty()
                && component.dirName != null
        ) {
            // 将 Component 中 Schema 为 HTTP 的 URI 兼容为 HTTPS
            if (ENABLE_COMPAT_HTTP
                    && component.schemas.remove("http")
                    && !component.schemas.contains("https")) {
                // This mutates the component's own schema set: "http" is removed whenever the
                // switch is on, and "https" is added only if it was not already present, so a set
                // holding both ends with just "https".
                component.schemas.add("https");
            }

            String uniqueName = component.uniqueName;
            // Files are resolved under the component directory by dirName, while the md5checker
            // and manifest file names are built from uniqueName.
            File fileRoot = new File(VitaContext.getComponentDir(), component.dirName);
            File md5checker = new File(fileRoot, uniqueName + ".md5checker");
            Md5Checker checker = Md5CheckerReader.parseMd5Checker(md5checker.getAbsolutePath());
            if (checker == null
                    || checker.md5PackMap == null
                    || checker.md5PackMap.isEmpty()) {
                Logger.w(TAG,
                        "compToUri, md5checker is invalid or md5_list is empty! component: %s, md5checker: %s",
                        component, checker
                );
                return uriInfoList;
            }

            String manifest = uniqueName + ".manifest";
            for (String schema : component.schemas) {
                for (Map.Entry<String, Md5Checker.Md5Pack> entry : checker.md5PackMap.entrySet()) {
                    if (entry != null) {
                        String filename = entry.getKey();
                        Md5Checker.Md5Pack pack = entry.getValue();
                        // The manifest is excluded, so it never gets a URI of its own.
                        if (filename != null && !filename.equals(manifest)) {
                            String uri = schema + "://" + filename;
                            File file = new File(fileRoot, filename);
                            String path;
                            // A listed file that is absent still gets an entry, with an empty
                            // path, so a lookup of that URI returns a record rather than null.
                            if (file.isFile()) {
                                path = file.getAbsolutePath();
                            } else {
                                path = "";
                                Logger.w(TAG,
                                        "compToUri, file is invalid! component: %s, file: %s",
                                        component, file
                                );
                            }
                            // A null pack gives length 0 and a null md5 instead of skipping the
                            // file.
                            long length = pack != null ? pack.length : 0L;
                            String md5 = pack != null ? pack.md5 : null;
                            uriInfoList.add(new UriInfo(
                                    uri, uniqueName, component.version, filename,
                                    path, length, md5
                            ));
                        }
                    }
                }
            }
        }
        return uriInfoList;
    }

    /**
     * Removes every URI of the component by unique name across all URI keys, so the version and
     * schemas of the passed component do not matter; the database delete happens only when isInit
     * is true, and a table failure is only logged.
     */
    private synchronized void deleteUri(
            @NonNull LocalComponentInfo component, boolean isInit
    ) {
        Logger.i(TAG, "deleteUri, component: %s", component);
        ensureInit();

        String compId = component.uniqueName;
        if (compId == null) {
            Logger.w(TAG, "deleteUri, compId is null!");
            return;
        }

        removeMemoryUriMap(compId);
        Logger.i(TAG, "memory deleteUri success, component: %s", component);
        // 仅在 isInit 为 true 时同步到数据库
        if (!isInit) {
            return;
        }
        try {
            databaseProvider.safelyUriDao().deleteByCompId(compId);
            Logger.i(TAG, "database deleteUri success, component: %s", component);
        }
        catch (UriTableAccessException e) {
            Logger.i(TAG, "database deleteUri failed, component: %s", component);
        }
    }

    /**
     * Only the database table is touched here; the memory map is left as it is. An empty list
     * returns before ensureInit.
     */
    private synchronized void deleteUris(@NonNull List<UriInfo> uriInfoList) {
        Logger.i(TAG, "deleteUris, uris: %s", uriInfoList);
        if (uriInfoList.isEmpty()) {
            return;
        }
        ensureInit();
        try {
            databaseProvider.safelyUriDao().deleteAll(uriInfoList);
            Logger.i(TAG, "database deleteUris success, uris: %s", uriInfoList);
        }
        catch (UriTableAccessException e) {
            Logger.i(TAG, "database deleteUris failed, uris: %s", uriInfoList);
        }
    }

    /**
     * 检测 URI 映射表与本地组件是否一致。主要包括两类场景
     * <p>
     * 1.删除无效的 URI：compId 或 uri 为空、开启 HTTP 兼容时的 http URI、
     * 开启同步时本地已不存在组件的 URI
     * 2.为未出现在 URI 映射表中的本地组件补全 URI
     */
    private synchronized void doCompletenessCheck() {
        // Runs on a background thread scheduled from initUriMap; since it is synchronized on the
        // same instance, it cannot start until initUriMap has returned and set isInitialized.
        HashSet<LocalComponentInfo> completeList = new HashSet<>();
        Collection<LocalComponentInfo> componentList = localCompInfoManager.getAllLocalComps();
        // 收集需要移出的列表
        List<UriInfo> uriInfoList2Remove = new ArrayList<>();

        // 记录 URI 映射表中包含的所有 Comp ID
        HashSet<String> compIdSet = new HashSet<>();

        for (Map.Entry<String, List<UriInfo>> entry : uriMap.entrySet()) {
            if (entry == null
                    || entry.getValue() == null
                    || entry.getValue().isEmpty()) {
                continue;
            }
            for (UriInfo uriInfo : entry.getValue()) {
                if (uriInfo == null) {
                    continue;
                }

                if (TextUtils.isEmpty(uriInfo.compId)
                        || TextUtils.isEmpty(uriInfo.uri)
                        || (ENABLE_COMPAT_HTTP && uriInfo.uri.startsWith("http://"))
                        || (ENABLE_COMPAT_MMKV
                        && localCompInfoManager.getLocalComp(uriInfo.compId) == null)
                ) {
                    uriInfoList2Remove.add(uriInfo);
                }

                // 下方检测本地组件是否缺少 URI 需要使用此 set。此处先收集
                if (!TextUtils.isEmpty(uriInfo.compId)) {
                    // Ids are collected even for entries just queued for removal, so such a
                    // component is not re-inserted in this pass.
                    compIdSet.add(uriInfo.compId);
                }
            }
        }

        if (!uriInfoList2Remove.isEmpty()) {
            // The size reported counts every removal reason above, not only http entries.
            deleteUris(uriInfoList2Remove);
            VitaUriMonitor.onDeleteHttpUri(uriInfoList2Remove.size());
        }

        // 有 schema 但 URI 映射表中不存在的组件，需要补上
        for (LocalComponentInfo componentInfo : componentList) {
            // Only components that have schemas and no URI in the map are re-derived; insertUri
            // with true writes them to the database too.
            if (componentInfo == null
                    || componentInfo.schemas == null
                    || componentInfo.schemas.isEmpty()
                    || compIdSet.contains(componentInfo.uniqueName)) {
                continue;
            }
            completeList.add(componentInfo);
        }

        for (LocalComponentInfo component : completeList) {
            if (component == null) {
                continue;
            }
            insertUri(component, true);
        }
    }

    /**
     * Opening the database precedes the load so safelyUriDao can be queried. Because the flag is
     * read outside the lock, concurrent callers may each call ensureOpen, but initUriMap's second
     * check lets only one of them load the map.
     */
    private void ensureInit() {
        if (!isInitialized) {
            databaseProvider.ensureOpen();
            initUriMap();
        }
    }

    private synchronized void initUriMap() {
        if (isInitialized) {
            return;
        }

        // Elapsed milliseconds from here to the end are reported through
        // VitaUriMonitor.onInitFinish, whichever path loads the map.
        long beginTime = System.currentTimeMillis();

        try {
            // Database rows are the primary source; when loadAll throws UriTableAccessException,
            // the catch below rebuilds every entry from local components instead, and no
            // completeness check is scheduled.
            putMemoryUriMap(databaseProvider.safelyUriDao().loadAll());

            // 检测完整性状态，不影响主逻辑
            if (VitaUtils.isMainProcess()) {
                String status = VitaContext.getConfigCenter().getExpValue(
                        "vita_switch_uri_do_completeness_check", "false");
                // 控制开关，方便快速关闭
                if (TextUtils.equals("true", status)) {
                    ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.executeReserved(
                            ThreadBiz.BS,
                            "VitaUriManagerImpl#doCompletenessCheck",
                            this::doCompletenessCheck
                    );
                }
            }
        }
        catch (UriTableAccessException e) {
            // 数据库不可用时，从本地组件记录全量加载
            putMemoryUriMap(loadFromLocalComps());
        }

        // Set on both paths; an exception other than UriTableAccessException leaves it false, so a
        // later call runs the load again.
        isInitialized = true;
        long endTime = System.currentTimeMillis();
        VitaUriMonitor.onInitFinish(endTime - beginTime);
        Logger.i(TAG, "initUriMap, vitaUriManager has initialized");
    }

    private synchronized void insertUri(
            @NonNull LocalComponentInfo component, boolean isInit
    ) {
        Logger.i(TAG, "insertUri, component: %s", component);
        ensureInit();

        // Deriving the list can change component.schemas (see compToUri); an empty result ends
        // here without any database access.
        List<UriInfo> uriInfoList = compToUri(component);
        if (uriInfoList.isEmpty()) {
            return;
        }
        // Memory is updated first, so lookups see the entries even when the database write is
        // skipped or fails.
        putMemoryUriMap(uriInfoList);
        Logger.i(TAG,
                "memory insertUri success, component: %s, uris: %s", component, uriInfoList);
        // 仅在 isInit 为 true 时同步到数据库
        if (!isInit) {
            return;
        }
        try {
            databaseProvider.safelyUriDao().insertAll(uriInfoList);
            Logger.i(TAG,
                    "database insertUri success, component: %s, uris: %s",
                    component, uriInfoList
            );
        }
        catch (UriTableAccessException e) {
            Logger.i(TAG,
                    "database insertUri failed, component: %s, uris: %s",
                    component, uriInfoList
            );
        }
    }

    /**
     * 从本地组件记录中取全量数据
     *
     * @return UriInfo list
     */
    @NonNull
    private List<UriInfo> loadFromLocalComps() {
        Logger.i(TAG, "loadByLocalComps, begin");
        List<UriInfo> uriInfoList = new ArrayList<>();
        // Used only when the table cannot be read; components that fail compToUri's checks
        // contribute nothing.
        for (LocalComponentInfo componentInfo : localCompInfoManager.getAllLocalComps()) {
            uriInfoList.addAll(compToUri(componentInfo));
        }
        return uriInfoList;
    }

    /**
     * Groups records by uri. Removing before adding replaces a record equal to it by
     * UriInfo.equals and moves it to the end of the list, so re-adding an equal record does not
     * add a second copy.
     */
    private synchronized void putMemoryUriMap(@NonNull List<UriInfo> uriInfoList) {
        if (uriInfoList.isEmpty()) {
            return;
        }

        for (UriInfo uriInfo : uriInfoList) {
            if (uriInfo == null) {
                continue;
            }
            List<UriInfo> uriInfos = uriMap.get(uriInfo.uri);
            if (uriInfos == null) {
                uriInfos = new ArrayList<>();
                uriMap.put(uriInfo.uri, uriInfos);
            }
            uriInfos.remove(uriInfo);
            uriInfos.add(uriInfo);
        }
    }

    /**
     * Removes matching records from every list but leaves the uri keys, possibly with empty lists,
     * which getUriInfo treats as absent.
     */
    private synchronized void removeMemoryUriMap(@NonNull String compId) {
        for (Map.Entry<String, List<UriInfo>> entry : uriMap.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }
            Iterator<UriInfo> iterator = entry.getValue().iterator();
            while (iterator.hasNext()) {
                UriInfo uriInfo = iterator.next();
                if (uriInfo != null && compId.equals(uriInfo.compId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Delete must come first: it removes by unique name, so running it after the insert would also
     * remove the entries just added for the new version.
     */
    private synchronized void updateUri(
            @NonNull LocalComponentInfo component, boolean isInit
    ) {
        Logger.i(TAG, "updateUri, component: %s", component);
        ensureInit();

        deleteUri(component, isInit);
        insertUri(component, isInit);
    }

    @Nullable
    @Override
    public synchronized UriInfo getUriInfo(@NonNull String uri) {
        ensureInit();
        List<UriInfo> uriInfoList = uriMap.get(uri);
        if (uriInfoList == null || uriInfoList.isEmpty()) {
            return null;
        }
        return uriInfoList.get(0);
    }

    @Override
    public void init() {
        Logger.i(TAG, "init, start do init");

        ensureInit();
    }

    @Override
    public boolean isInitialized() {
        if (!isInitialized && !doInit) {
            doInit = true;
            ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.executeReserved(
                    ThreadBiz.BS,
                    "VitaUriManagerImpl#init",
                    this::ensureInit
            );
        }
        return isInitialized;
    }

}
