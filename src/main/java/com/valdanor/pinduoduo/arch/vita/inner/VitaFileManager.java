/*
 * Manages the on-disk component directory through a singleton that is created once by init and
 * holds a shared key-value store. It cleans component files, measures disk use, copies bundled
 * assets and hands out inter-process file locks. Cleaning reads each local component's manifest to
 * learn which files that component keeps. Deletes run between creating and removing a .dirty
 * marker in the directory, so an interrupted clean leaves the marker behind and autoClean later
 * re-cleans that directory. Per-key cleans run on FsOperationExecutor and report back through
 * updateHasRemoveCompId. That method works with setRemoveCompIdsAndListener, under the same
 * monitor, to notify CleanListeners whichever of the two happens first.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.CleanListener;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.IFileSeparatePatch;
import com.valdanor.pinduoduo.arch.vita.IVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.IVitaProvider;
import com.valdanor.pinduoduo.arch.vita.VitaManagerImpl;
import com.valdanor.pinduoduo.arch.vita.annotation.FsSingleThread;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.executor.FsOperationExecutor;
import com.valdanor.pinduoduo.arch.vita.fs.manifest.CompManifest;
import com.valdanor.pinduoduo.arch.vita.fs.manifest.ManifestReader;
import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.storage.DiskSpaceMonitor;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ApmTool;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.KeyValues;
import com.valdanor.pinduoduo.arch.vita.utils.Sets;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.vita.comp.task.CleanTrashTask;
import com.valdanor.pinduoduo.vita.patch.inner.Md5Checker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

/**
 * The single instance is reached through get() after init(); most work goes to VitaContext, which
 * supplies the component directory, the local component records, the config center and the error
 * tracker.
 */
public class VitaFileManager implements IVitaFileManager {
    /**
     * Assigned in setup and used only to parse the .md5checker JSON in getComponentDiskSize, so
     * that method depends on the constructor having run.
     */
    private Gson gson;
    private static final String TAG = "Vita.VitaFileManager";
    public static final String MD5_CHECKER_FILE_SUFFIX = ".md5checker";
    private static final String MANIFEST_FILE_SUFFIX = ".manifest";
    private static final String COMPONENT_ASSET_DIR = "component";
    private static final String DIRTY_FILE = ".dirty";
    private static VitaFileManager INSTANCE;
    /**
     * Static and shared, assigned in setup through getMmkv; autoClean and cleanRootDirsAsync read
     * it directly, so init must have run before either is called.
     */
    private static IVitaMMKV mmkv;
    /**
     * Held by innerCleanByCompKeyNew, innerCleanByDir and removeCompFiles, so the marker-create,
     * delete, marker-remove sequences of two cleans never interleave.
     */
    private final Object cleanDirLockObj = new Object();
    public static final String EMPTY_BUILD_NUM = "0";
    /**
     * Returned by getVersion when no local record exists for the key.
     */
    public static final String EMPTY_VERSION = "0.0.0";
    /**
     * Null until the first getTrashDir call, which creates the directory and caches it here.
     */
    @Nullable
    private File trashDir;
    private final IVitaProvider vitaProvider;
    private static final String MMKV_VITA_MMAP_ID = "Vita";
    /**
     * Flow-control key read in innerCleanByDir with a default of true; when it is on, manifests of
     * components in nested subdirectories also count toward the keep set.
     */
    private static final String KEY_AB_SHOULD_JUDGE_SUB_DIR = "ab_should_judge_sub_dir_53500";

    /**
     * Keys that a registered listener is still waiting on; updateHasRemoveCompId removes each key
     * as its clean finishes.
     */
    private final Set<String> removeCompIds = new CopyOnWriteArraySet<>();
    /**
     * Keys whose clean finished before any listener asked for them, so a later
     * setRemoveCompIdsAndListener can drop them instead of waiting forever.
     */
    private final Set<String> hasRemoveCompIds = new CopyOnWriteArraySet<>();
    /**
     * Listeners waiting for removeCompIds to empty; each one fires once and the list is then
     * cleared.
     */
    private final List<CleanListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Running sum of the size pairs passed to setRemoveCompIdsAndListener; it is handed to the
     * listeners and reset to (0, 0) when they fire.
     */
    private Pair<Long, Long> cleanSize = new Pair<>(0L, 0L);
    /**
     * Registers itself with VitaContext before setup runs; vitaProvider must be assigned before
     * setup because setup reaches it through getMmkv.
     */
    private VitaFileManager(@NonNull IVitaProvider vitaProvider) {
        VitaContext.setVitaFileManager(this);
        this.vitaProvider = vitaProvider;
        setup();
    }

    /**
     * Writes an empty marker at componentDir/compDirName/.dirty, e.g. "web/sub" gives
     * <componentDir>/web/sub/.dirty. An IOException is only logged, so the clean that follows
     * still runs without a marker.
     */
    private void createDirtyFile(String compDirName) {
        if (isDirtyExisted(compDirName)) {
            Logger.w(TAG, "createDirtyFile compDirName: %s is dirty existed", compDirName);
            return;
        }
        File file = getDirtyFile(compDirName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Logger.e(TAG, "fail to create dirty file: ", e);
        }
    }

    /**
     * Removes the marker only if it is present; callers invoke it after all deletes have finished,
     * never before.
     */
    private void deleteDirtyFile(String compDirName) {
        if (isDirtyExisted(compDirName)) {
            SensitiveApi.deleteFile(getDirtyFile(compDirName));
        }
    }

    private File getDirtyFile(String compDirName) {
        return new File(VitaContext.getComponentDir() + File.separator + compDirName, DIRTY_FILE);
    }

    private boolean isDirtyExisted(String compDirName) {
        return getDirtyFile(compDirName).exists();
    }

    /**
     * Returns null before init has run, after logging an error; callers get no exception.
     */
    public static VitaFileManager get() {
        if (INSTANCE == null) {
            Logger.e(TAG, "Need Init VitaFileManager first");
        }
        return INSTANCE;
    }

    /**
     * Synchronized on the class, so concurrent calls create one instance; any later call logs and
     * returns, and the first provider is kept.
     */
    public static void init(@NonNull IVitaProvider provider) {
        synchronized (VitaFileManager.class) {
            if (INSTANCE != null) {
                Logger.e(TAG, "The VitaFileManager has already been init");
                return;
            }
            Logger.i(TAG, "start create VitaFileManager");
            long start = SystemClock.elapsedRealtime();
            INSTANCE = new VitaFileManager(provider);
            Logger.i(TAG, "finish create VitaFileManager. cost: %d", SystemClock.elapsedRealtime() - start);
        }
    }

    /**
     * Creates the Gson used for md5checker parsing and forces the store to open now, so autoClean
     * can use it later.
     */
    private void setup() {
        long start = SystemClock.elapsedRealtime();
        gson = new Gson();
        mmkv = getMmkv();
        Logger.i(TAG, "VitaFileManager init cost: %d", SystemClock.elapsedRealtime() - start);
    }

    /**
     * Re-cleans every component directory that still carries a .dirty marker from an interrupted
     * clean. If the GC write lock is not won within 1000 ms it returns without writing the
     * timestamp, so the next autoClean call tries again. The set of directories comes from the
     * local component records, and duplicate dirNames collapse into one. innerCleanByDir catches
     * its own exceptions, so the timestamp write and unlockWrite after the loop are reached once
     * the lock is held.
     */
    @FsSingleThread
    private void innerAutoClean() {
        if (!VitaContext.componentFileSystem().getGCLock().tryLockWrite("innerAutoClean", 1000L)) {
            Logger.w(TAG, "can not lock gc in 1000ms");
            return;
        }
        Logger.i(TAG, "Start autoClean");
        Set<String> compTypes = getDirSet();
        for (String dir : compTypes) {
            if (isDirtyExisted(dir)) {
                innerCleanByDir(dir);
            }
        }
        Logger.i(TAG, "End autoClean");
        // Wall-clock millis written before the lock is released; autoClean compares the current
        // time with this value against a 24 hour window.
        mmkv.putLong("lastAutoCleanTimestamp", System.currentTimeMillis()).commit();
        VitaContext.componentFileSystem().getGCLock().unlockWrite("innerAutoClean");
    }

    /**
     * Deletes the files of one component that no other component's manifest lists, bracketed by
     * the dirty marker. Steps: optional start notifications, size measurement, building the delete
     * set, deleting regular files, removing the marker, optional finish notification, then a
     * metric. Any exception is tracked with code 9 under compKey. For a manifest parse error, the
     * record of the component whose manifest failed is also removed, so it is not read again.
     */
    @FsSingleThread
    private void innerCleanByCompKeyNew(@NonNull String compKey, @NonNull String compDirName, @NonNull String version, @NonNull String type) {
        synchronized (cleanDirLockObj) {
            Logger.i(TAG, "start to clean component key: %s", compKey);

            try {
                // When delete notification is enabled, listeners first get a start event for a
                // one-key set and a before-update event with a null third argument;
                // invokeCompUpdated after the deletes closes the pair.
                if (ABUtils.enableDeleteNotify()) {
                    Set<String> compIds = new HashSet<>();
                    compIds.add(compKey);
                    ((VitaManagerImpl) VitaContext.getVitaManager()).invokeCompStartUpdate(compIds);
                    ((VitaManagerImpl) VitaContext.getVitaManager()).invokeBeforeCompUpdate(compKey, version, null);
                }

                File dir = new File(VitaContext.getComponentDir(), compDirName);
                // Measured before anything is deleted, because the size is read from the
                // component's .md5checker file; it is -1 when that file is missing or unreadable.
                long componentSize = getComponentDiskSize(compKey, dir.getAbsolutePath());

                // The set holds paths relative to dir, including paths in nested subdirectories
                // such as "sub/a.js".
                Set<String> needDeleteFiles = getDeleteFiles(compDirName, compKey, version);
                Logger.i(TAG, "scan dir finish, need delete file count:%d", needDeleteFiles.size());

                // If the process dies between this marker and deleteDirtyFile, the marker stays on
                // disk and innerAutoClean later re-cleans the whole directory from the remaining
                // components' manifests.
                createDirtyFile(compDirName);
                for (String file : needDeleteFiles) {
                    File target = new File(dir, file);
                    // isFile skips entries that are already gone or that are directories;
                    // directories are never removed here.
                    if (target.isFile()) {
                        Logger.i(TAG, "start to delete file:%s", file);
                        SensitiveApi.deleteFile(target);
                    }
                }
                deleteDirtyFile(compDirName);

                Logger.i(TAG, "finish clean component, componentKey=%s", compKey);

                if (ABUtils.enableDeleteNotify()) {
                    ((VitaManagerImpl) VitaContext.getVitaManager()).invokeCompUpdated(compKey);
                }

                // Reached only when no exception was thrown, so failed cleans produce no clean
                // metric.
                ApmTool.metricCleanComp(compKey, componentSize, version, type);
            } catch (Exception e) {
                // Errors are logged and tracked but not rethrown; cleanByCompKey still runs
                // updateHasRemoveCompId afterwards.
                Logger.e(TAG, "clean components Error: %s", e.getMessage());
                Map<String, String> extra = KeyValues.create().put("component_type", compDirName).build();
                if (e instanceof ManifestReader.ManifestParseException) {
                    ManifestReader.ManifestParseException exception = (ManifestReader.ManifestParseException) e;
                    removeCompInfo(exception.compUniqueName);
                    extra.put("comp_key", exception.compUniqueName);
                    extra.put("comp_version", exception.compVersion);
                }
                VitaContext.getModuleProvider().errorTracker().track(compKey, 9, e.getMessage());
            }
        }
    }


    /**
     * Keeps only the files that some component in this directory lists and hands everything else
     * to VitaUtils.clearFilesOnKeep. The keep set is the union of the manifests of components
     * whose dirName equals compDirName. When the flag is on, it also includes components whose
     * dirName lies below it, with their paths rebased to be relative to compDirName. Example:
     * compDirName "web", a component in "web/sub" listing "a.js" contributes "sub/a.js".
     */
    @FsSingleThread
    private void innerCleanByDir(String compDirName) {
        synchronized (cleanDirLockObj) {
            Logger.i(TAG, "start to clean components dir: %s", compDirName);
            try {
                Set<String> keepFiles = new HashSet<>();
                //添加 ab 开关
                IConfigCenter configCenter = VitaContext.getConfigCenter();
                //如果 ab 为true 判断子目录的 manifest 文件
                boolean shouldJudgeSub = configCenter != null && configCenter.isFlowControl(KEY_AB_SHOULD_JUDGE_SUB_DIR, true);

                for (LocalComponentInfo local : getLocalComponentInfos()) {
                    if (local.dirName.equals(compDirName)) {
                        Logger.i(TAG, "read manifest of %s", compDirName);
                        Set<String> temp = readKeepFiles(compDirName, local.uniqueName, local.version);
                        keepFiles.addAll(temp);
                    }
                    // Appending the separator means a sibling such as "web2" does not count as
                    // nested under "web".
                    if (shouldJudgeSub && local.dirName.startsWith(compDirName + File.separator)) {
                        Logger.i(TAG, "read manifest of %s", local.dirName);
                        Set<String> temp = readKeepFiles(local.dirName, local.uniqueName, local.version);
                        Set<String> tempAdd = new HashSet<>();
                        for (String item : temp) {
                            if (item == null) {
                                continue;
                            }
                            // substring(length + 1) strips "web" plus the separator from
                            // "web/sub", leaving "sub".
                            tempAdd.add(local.dirName.substring(compDirName.length() + 1) + File.separator + item);
                        }
                        keepFiles.addAll(tempAdd);
                    }

                }
                // An empty keep set stops the clean before any marker or delete, so a directory
                // whose manifests are all missing or empty is left intact; the case is tracked
                // with code 8.
                if (keepFiles.isEmpty()) {
                    Logger.e(TAG, "manifest is empty");
                    VitaContext.getModuleProvider().errorTracker().track(8, "Manifest parsing error, keepFiles is empty");
                    return;
                }
                // Same marker bracket as the per-key clean, so an interruption during
                // clearFilesOnKeep is picked up by the next autoClean.
                File dir = new File(VitaContext.getComponentDir(), compDirName);
                createDirtyFile(compDirName);
                VitaUtils.clearFilesOnKeep(dir, keepFiles);
                deleteDirtyFile(compDirName);
                Logger.i(TAG, "finish clean components");
            } catch (Exception e) {
                Logger.e(TAG, "clean components Error: %s", e.getMessage());
                Map<String, String> extra = KeyValues.create().put("component_type", compDirName).build();
                if (e instanceof ManifestReader.ManifestParseException) {
                    ManifestReader.ManifestParseException exception = (ManifestReader.ManifestParseException) e;
                    removeCompInfo(exception.compUniqueName);
                    extra.put("comp_key", exception.compUniqueName);
                    extra.put("comp_version", exception.compVersion);
                }
                VitaContext.getModuleProvider().errorTracker().track(9, e.getMessage());
            }
        }
    }

    private Collection<LocalComponentInfo> getLocalComponentInfos() {
        return VitaContext.getModuleProvider().localCompInfoManager().getAllLocalComps();
    }

    /**
     * Collects the distinct dirName values; two components that share a directory yield a single
     * entry.
     */
    private Set<String> getDirSet() {
        Set<String> set = new HashSet<>();
        for (LocalComponentInfo local : getLocalComponentInfos()) {
            set.add(local.dirName);
        }
        return set;
    }

    /**
     * Recursively sums the lengths of regular files under file and returns only that total. The
     * lengths of directory entries go into compSizeInfo.incDirSize. A directory that is empty or
     * cannot be listed adds its own length to emptyDirSize and returns 0. Example: files of 100
     * and 200 bytes plus a subdirectory holding a 50-byte file return 350.
     */
    private long traverseDir(File file, @NonNull DiskSpaceMonitor.CompSizeInfos compSizeInfo) {
        long size = 0;
        File[] fs = file.listFiles();
        if (fs == null || fs.length <= 0) {
            Logger.w(TAG, "traverseDir listFile is empty");
            compSizeInfo.emptyDirSize += file.length();
            return 0;
        } else {
            for (File item : fs) {
                if (item == null) {
                    continue;
                }
                if (!item.isDirectory()) {
                    size = size + item.length();
                } else {
                    compSizeInfo.incDirSize += item.length();
                    size = size + traverseDir(item, compSizeInfo);
                }
            }
            return size;
        }
    }


    /**
     * True only if assetName appears exactly in the listing of the "component" asset folder; a
     * null listing or an IOException gives false.
     */
    private boolean validAssetFile(String assetName) {
        try {
            String[] compFileList = VitaManagerImpl.getContext().getAssets().list(COMPONENT_ASSET_DIR);
            if (compFileList == null) {
                return false;
            }
            for (String compFileName : compFileList) {
                if (compFileName.equals(assetName)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            Logger.e(TAG, "fail to verify asset file when decompress component from asset into local file: ", e.getMessage());
            return false;
        }
    }

    /**
     * Example: ("web", "foo") resolves to <componentDir>/web/foo.manifest; the file is not checked
     * for existence here.
     */
    @NonNull
    public File getManifestFile(String compDirName, String compKey) {
        String relativeDir = compDirName + File.separator + compKey + MANIFEST_FILE_SUFFIX;
        return new File(VitaContext.getComponentDir(), relativeDir);
    }

    @NonNull
    public String getManifestFileName(String compKey) {
        return compKey + MANIFEST_FILE_SUFFIX;
    }

    /**
     * @return files of the component that no other component keeps
     */
    @NonNull
    private Set<String> getDeleteFiles(@Nullable String compDirName, @Nullable String compKey, @Nullable String version) throws Exception {
        // Starts from the component's own manifest listing plus its manifest file name. Sets.clean
        // is then applied with the listing of every other component that shares the directory or
        // sits below it, and the caller deletes whatever remains.
        Set<String> keepFiles = new HashSet<>(readKeepFiles(compDirName, compKey, version));
        keepFiles.add(getManifestFileName(compKey));// the component's own manifest is deleted too

        // Records are matched by uniqueName, so the component being removed is never compared with
        // itself.
        for (LocalComponentInfo local : getLocalComponentInfos()) {
            if (TextUtils.equals(local.uniqueName, compKey)) {
                continue;
            }

            if (local.dirName.equals(compDirName)) {
                Logger.i(TAG, "read manifest of %s", compDirName);
                Set<String> temp = readKeepFiles(compDirName, local.uniqueName, local.version);
                Sets.clean(keepFiles, temp);
            }
            if (local.dirName.startsWith(compDirName + File.separator)) {
                Logger.i(TAG, "read manifest of %s", local.dirName);
                Set<String> temp = readKeepFiles(local.dirName, local.uniqueName, local.version);
                Set<String> tempAdd = new HashSet<>();
                // Rebases nested paths the same way innerCleanByDir does, e.g. "web/sub" plus
                // "a.js" becomes "sub/a.js", so they are comparable with the entries in keepFiles.
                String sub = local.dirName.substring(compDirName.length() + 1);
                for (String item : temp) {
                    if (item == null) {
                        continue;
                    }
                    tempAdd.add(sub + File.separator + item);
                }
                Sets.clean(keepFiles, tempAdd);
            }
        }

        return keepFiles;
    }

    @NonNull
    @Override
    public File getComponentDir() {
        return VitaContext.getComponentDir();
    }

    /**
     * Lazily creates <componentDir>/.trash and caches it. If a regular file already occupies that
     * name, it is deleted first so the directory can be made. The method is not synchronized; two
     * first calls both run mkdirs on the same path, and the cached value is the same either way.
     */
    @Override
    @NonNull
    public File getTrashDir() {
        File trashDir = this.trashDir;
        if (trashDir != null) {
            return trashDir;
        }
        File dir = new File(getComponentDir(), ".trash");
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (!dir.isDirectory()) {
            SensitiveApi.deleteFile(dir);
            dir.mkdirs();
        }
        this.trashDir = dir;
        return dir;
    }

    /**
     * When the manifest is missing, it drops the component's local record, tracks error code 8 and
     * returns an empty set instead of throwing. Callers therefore see "keeps nothing". In
     * getDeleteFiles this leaves only the manifest file name to delete.
     */
    public Set<String> readKeepFiles(String compDirName, String compKey, String version) throws IOException, ManifestReader.ManifestParseException {
        File manifestFile = getManifestFile(compDirName, compKey);
        if (!manifestFile.exists()) {
            removeCompInfo(compKey);
            Logger.w(TAG, "readKeepFiles manifestFile no exist, compDir: %s compName: %s", compDirName, compKey);
            VitaContext.getModuleProvider().errorTracker().track(compKey, 8, "Manifest file not found");
            return new HashSet<>(0);
        }
        return ManifestReader.readKeepFiles(manifestFile, compKey, version);
    }


    /**
     * Synchronized lazy open under the "Vita" id; because the field is static, the store opened
     * through the first provider is the one every later call returns.
     */
    @Override
    @NonNull
    public synchronized IVitaMMKV getMmkv() {
        if (mmkv == null) {
            long start = SystemClock.elapsedRealtime();
            mmkv = vitaProvider.provideMmkv(MMKV_VITA_MMAP_ID, true, null);
            Logger.i(TAG, "[acquire MMKV] cost: %d", SystemClock.elapsedRealtime() - start);
        }
        return mmkv;
    }

    /**
     * Real local components come first and the entries from FakeCompHelper follow; either list may
     * be null and is then skipped.
     */
    @Override
    public List<UpdateComp> getUpdateCompList() {
        List<UpdateComp> list = UpdateComp.fromLocalComp(getLocalComponentInfos());
        List<UpdateComp> fakeList = FakeCompHelper.assembleFakeComps(list);
        List<UpdateComp> comps = new ArrayList<>();
        if (list != null) {
            comps.addAll(list);
        }
        if (fakeList != null) {
            comps.addAll(fakeList);
        }

        return comps;
    }

    /**
     * Runs at most once per 24 hours. Example: last clean at T and now T+23h, so nothing happens;
     * at T+24h, the clean is queued. A stored value of 0 or less (never cleaned) always queues
     * one.
     */
    @Override
    public void autoClean() {
        long lastCleanTimestamp = mmkv.getLong("lastAutoCleanTimestamp", 0);
        if (lastCleanTimestamp <= 0 || System.currentTimeMillis() - lastCleanTimestamp >= 24 * 60 * 60 * 1000) {
            FsOperationExecutor.get().execute(() -> innerAutoClean());
        }
    }

    /**
     * Queues the clean on FsOperationExecutor and returns at once. updateHasRemoveCompId runs
     * after the clean whether it succeeded or not, because innerCleanByCompKeyNew catches its own
     * exceptions.
     */
    @Override
    public void cleanByCompKey(@NonNull final String compKey, @NonNull final String compDirName, @NonNull final String version, @NonNull String type) {
        Runnable runnable = () -> {
            innerCleanByCompKeyNew(compKey, compDirName, version, type);
            updateHasRemoveCompId(compKey);
        };
        FsOperationExecutor.get().execute(runnable);
    }

    /**
     * Runs on the calling thread with no GC lock; the annotation marks it as meant for the
     * file-system thread.
     */
    @FsSingleThread
    public void cleanByDir(String dir) {
        innerCleanByDir(dir);

    }

    /**
     * Shares the instance monitor with setRemoveCompIdsAndListener. If a listener awaits the key,
     * the key is dropped, and when it was the last one every listener gets the summed cleanSize
     * and all waiting state is reset. If nobody awaits it, the key is remembered in
     * hasRemoveCompIds for a later registration. Example: registration awaits {a, b}; a finishes,
     * then b, and the listeners fire on b.
     */
    private synchronized void updateHasRemoveCompId(String compKey) {
        Logger.i(TAG, "updateHasRemoveCompId is %s", compKey);
        if (removeCompIds.contains(compKey)) {
            removeCompIds.remove(compKey);
            if (removeCompIds.isEmpty()) {
                for (CleanListener listener : listeners) {
                    listener.onFinish(cleanSize);
                }
                listeners.clear();
                hasRemoveCompIds.clear();
                cleanSize = new Pair<>(0L, 0L);

                // The recomputation walks the whole component directory; calculateCompTakeUpSpace
                // also deletes directories that CompIdUtils.shouldIgnore flags, so this step may
                // remove files as well as log.
                DiskSpaceMonitor.CompSizeInfos stackItem = new DiskSpaceMonitor.CompSizeInfos();
                calculateCompTakeUpSpace(stackItem);
                List<LocalComponentInfo> compList = getAllLocalCompInfo();
                Logger.i(TAG, "after clean: %d, components num is %d", stackItem.incDirSize, compList.size());
            }
        } else {
            hasRemoveCompIds.add(compKey);
        }
    }


    /**
     * Runs a CleanTrashTask for this manager on the reserved BS pool and returns at once.
     */
    @Override
    public void cleanTrashAsync() {
        Logger.i(TAG, "cleanTrashAsync");
        ThreadPoolDelegate.InstanceHolder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "VitaFileManager#cleanTrashAsync", new CleanTrashTask(this));
    }


    /**
     * Converts the remote description into a local record and upserts it; the result is whatever
     * addOrUpgradeLocalComp returns.
     */
    @Deprecated
    public boolean addRemoteComponent(RemoteComponentInfo remote) {
        return upsertComponent(RemoteComponentInfo.toLocalComponentInfo(remote));
    }

    /**
     * An empty key or an unknown component yields "0.0.0" rather than null.
     */
    @Nullable
    @Override
    @Deprecated
    public synchronized String getVersion(String compKey) {
        LocalComponentInfo local = getLocalComponent(compKey);
        if (local != null) {
            return local.version;
        }
        return EMPTY_VERSION;
    }

    @Deprecated
    public boolean upsertComponent(LocalComponentInfo local) {
        return VitaContext.getModuleProvider().localCompInfoManager().addOrUpgradeLocalComp(local);
    }

    /**
     * Built from the cached local manifest, not from the disk; null when no manifest is cached for
     * the key, otherwise a new set the caller may change.
     */
    @Nullable
    public Set<String> getComponentFiles(@NonNull String compKey) {
        CompManifest localManifest = VitaContext.getManifestCache().getLocalManifest(compKey);
        if (localManifest == null) {
            return null;
        }
        return new HashSet<>(localManifest.getFiles());
    }

    /**
     * Null when the component has no local record or its dirName is empty.
     */
    @Nullable
    @Override
    public String getComponentFolder(String componentKey) {
        LocalComponentInfo local = getLocalComponent(componentKey);
        if (local != null) {
            return getLocalComponentAbsPath(local.dirName);
        }
        return null;
    }

    @Override
    @Deprecated
    @Nullable
    public synchronized LocalComponentInfo getLocalComponent(String compKey) {
        if (TextUtils.isEmpty(compKey)) {
            Logger.w(TAG, "getLocalComponent componentKey empty");
            return null;
        }
        return VitaContext.getModuleProvider().localCompInfoManager().getLocalComp(compKey);
    }

    @Deprecated
    public void saveComponentsUpgradeType(List<LocalComponentInfo> list) {
        VitaContext.getModuleProvider().localCompInfoManager().updateLocalComps(list);
    }

    /**
     * Pure string joining with no existence check, e.g. "web/sub" becomes <componentDir absolute
     * path>/web/sub.
     */
    @Nullable
    public String getLocalComponentAbsPath(String compRelativePath) {
        if (TextUtils.isEmpty(compRelativePath)) {
            Logger.w(TAG, "getLocalComponentAbsPath dir is empty");
            return null;
        }
        return VitaContext.getComponentDir().getAbsolutePath() + File.separator + compRelativePath;
    }

    /**
     * Sums file sizes under the component root and returns a map of each top-level directory to
     * its size in KB. Top-level files count toward total but get no map entry. Directories that
     * CompIdUtils.shouldIgnore flags are deleted and not counted. Example: a directory holding
     * 2048 bytes maps to formatFloat(2.0). When the root is empty or unlistable, only incDirSize
     * and emptyDirSize change and total keeps its old value.
     */
    @Override
    @NonNull
    public HashMap<String, Float> calculateCompTakeUpSpace(@NonNull DiskSpaceMonitor.CompSizeInfos compSizeInfo) {
        HashMap<String, Float> stringFloatMap = new HashMap<>();
        long size = 0;
        File[] postDirs = VitaContext.getComponentDir().listFiles();

        // The root's own entry length is added first, before it is known whether the root has any
        // children.
        compSizeInfo.incDirSize += VitaContext.getComponentDir().length();
        if (postDirs == null || postDirs.length <= 0) {
            Logger.w(TAG, "calculateCompTakeUpSpace listFile is empty");
            compSizeInfo.emptyDirSize += VitaContext.getComponentDir().length();
            return stringFloatMap;
        } else {
            for (File item : postDirs) {
                if (item == null) {
                    continue;
                }
                if (!item.isDirectory()) {
                    size = size + item.length();
                } else if (CompIdUtils.shouldIgnore(item.getName())) {
                    CommandCommands.deleteDir(item, "BS");
                    Logger.i(TAG, "delete dir: %s", item.getName());
                } else {
                    compSizeInfo.incDirSize += item.length();
                    long componentSize = traverseDir(item, compSizeInfo);
                    size = size + componentSize;
                    // The map value counts only file bytes from traverseDir, not directory entry
                    // lengths.
                    stringFloatMap.put(item.getName(), VitaUtils.formatFloat((float) componentSize / 1024));
                }
            }
            compSizeInfo.total = size;
            // incDirSize ends up as the root and directory entry lengths plus all file bytes;
            // updateHasRemoveCompId logs this figure.
            compSizeInfo.incDirSize += size;

            Logger.d(TAG, "calculateCompTakeUpSpace spaceSizeMap: %s", stringFloatMap);
        }

        return stringFloatMap;
    }

    /**
     * Estimates size from the .md5checker JSON rather than from the files themselves. The result
     * is the checker file's length plus the declared length of each listed file that still exists.
     * Example: checker 300 bytes, "a" declared 1000 and present, "b" declared 500 and missing,
     * gives 1300. An empty argument, a missing checker, a parse failure or any Throwable yields
     * -1.
     */
    @Override
    public long getComponentDiskSize(String compKey, String compPath) {
        if (!TextUtils.isEmpty(compKey) && !TextUtils.isEmpty(compPath)) {
            try {
                String md5FileName = compKey + MD5_CHECKER_FILE_SUFFIX;
                File md5CheckFile = new File(compPath, md5FileName);
                if (!md5CheckFile.exists()) {
                    Logger.w(TAG, "md5checker file doesn't exists");
                    return -1;
                }
                String md5Content = CommandCommands.readFileToString(md5CheckFile);
                Md5Checker md5Checker = null;
                try {
                    md5Checker = gson.fromJson(md5Content, Md5Checker.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (md5Checker == null) {
                    Logger.w(TAG, "md5checker file parse error");
                    return -1;
                }

                long size = md5CheckFile.length();
                Map<String, Md5Checker.Md5Pack> md5PackMap = md5Checker.md5PackMap;
                if (md5PackMap != null) {
                    for (Map.Entry<String, Md5Checker.Md5Pack> entry : md5PackMap.entrySet()) {
                        File md5Filepath = new File(compPath, entry.getKey());
                        if (md5Filepath.exists()) {
                            // The declared length from the checker is used, not the file's actual
                            // length on disk.
                            size += entry.getValue().length;
                        }
                    }
                }
                return size;
            } catch (Throwable th) {
                Logger.e(TAG, "get component size error", th);
            }

        }
        return -1;
    }

    /**
     * Recursively copies an asset path into toPath. An asset whose listing is empty is treated as
     * a file and streamed across, creating parent directories first. Otherwise each child is
     * copied into a matching subdirectory, stopping at the first child that returns false. An
     * exception thrown after the asset stream has opened returns false. Both streams are closed in
     * finally whatever happens.
     */
    public boolean copyFile(String path, String toPath) {
        try {
            String[] files = VitaManagerImpl.getContext().getAssets().list(path);
            if (files == null || files.length <= 0) {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    File targetFile = new File(toPath);
                    File parentFile = targetFile.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                    in = VitaManagerImpl.getContext().getAssets().open(path);
                    out = new FileOutputStream(new File(toPath));
                    int read;
                    byte[] buffer = new byte[1024];
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                } catch (Exception e) {
                    Logger.e(TAG, "copyFile exception", e);
                    if (in != null) {
                        return false;
                    }
                } finally {
                    VitaUtils.closeQuietly(in);
                    VitaUtils.closeQuietly(out);
                }
            } else {
                for (String file : files) {
                    String pathFix = "";
                    // Joins the child name without doubling the separator: "component" or
                    // "component/" with "a.zip" both give "component/a.zip". A null, empty or
                    // separator-only path gives just "a.zip".
                    if (path != null && !"".equals(path) && !File.separator.equals(path)) {
                        pathFix = path.endsWith(File.separator) ? path + file : path + File.separator + file;
                    } else {
                        pathFix = file;
                    }
                    if (!copyFile(pathFix, toPath + File.separator + file)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            Logger.e(TAG, "copyFile exception", e);
        }
        return false;
    }

    /**
     * Opens the named file under the component directory in append mode, so it is created if
     * absent and never truncated. It then blocks in FileChannel.lock until an exclusive lock
     * across processes is granted. On any failure, the channel is closed and null is returned. A
     * non-null result must be passed to releaseLock to free both the lock and the channel.
     */
    public Pair<FileChannel, FileLock> createProcessLock(String fileName) {
        // create lock
        FileChannel channel = null;
        try {
            File dir = VitaContext.getComponentDir();
            File file = new File(dir,fileName);
            channel = new FileOutputStream(file, true).getChannel();
            FileLock fileLock = channel.lock();
            return new Pair<>(channel, fileLock);
        } catch (Exception lockException) {
            Logger.e(TAG, "createProcessLock exception: ",lockException);
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException closeException) {
                    Logger.e(TAG, "createProcessLock lock failed", lockException);
                }
            }
            return null;
        }
    }

    /**
     * Releases the lock before closing its channel; false for a null pair or when either step
     * throws, in which case the channel may still be open.
     */
    public boolean releaseLock(Pair<FileChannel, FileLock> myPair) {
        if (myPair == null) return false;
        try {
            if (myPair.second != null) myPair.second.release();
            if (myPair.first != null) myPair.first.close();
        } catch (Exception e) {
            Logger.e(TAG, "release lock failed", e);
            return false;
        }
        return true;
    }

    /**
     * True only when the component's directory exists and lists at least one entry; listFiles
     * returns null for a missing path or a non-directory, giving false.
     */
    public boolean existInLocal(IVitaComponent compInfo) {
        if (compInfo == null) return false;
        File dir = new File(VitaContext.getComponentDir(), compInfo.dirName());
        File[] files = dir.listFiles();
        if (files == null) return false;
        return dir.exists() && dir.isDirectory() && files.length > 0;
    }

    /**
     * Returns null without touching the records when CommandCommands.isEmpty accepts the key;
     * otherwise returns whatever removeLocalComp yields for it.
     */
    @Override
    public LocalComponentInfo removeCompInfo(String compKey) {
        if (CommandCommands.isEmpty(compKey)) return null;

        return VitaContext.getModuleProvider().localCompInfoManager().removeLocalComp(compKey);
    }

    /**
     * A fresh list, so callers can change it without affecting the stored records.
     */
    @Override
    @NonNull
    @Deprecated
    public List<LocalComponentInfo> getAllLocalCompInfo() {
        return new ArrayList<>(getLocalComponentInfos());
    }

    /**
     * Registers a listener for a batch of component cleans and changes the caller's compIds set in
     * place. Keys already cleaned (in hasRemoveCompIds) are removed first, and that record is then
     * cleared. If nothing is left to wait for, the listener fires at once with compSize alone.
     * Example: compIds {a, b} with a already done waits only on b, and the listener later receives
     * the accumulated cleanSize.
     */
    public void setRemoveCompIdsAndListener(@NonNull Set<String> compIds, @NonNull CleanListener cleanListener, Pair<Long, Long> compSize) {
        synchronized (this) {
            Logger.i(TAG, "removeCompIds:%s, hasRemoveCompIds:%s", compIds, hasRemoveCompIds);
            for (String s : hasRemoveCompIds) {
                if (compIds.contains(s)) {
                    compIds.remove(s);
                }
            }
            hasRemoveCompIds.clear();
            if (compIds.isEmpty()) {
                cleanListener.onFinish(compSize);
            } else {
                removeCompIds.addAll(compIds);
                listeners.add(cleanListener);
                if (compSize != null) {
                    // A null compSize adds nothing, but the listener is still registered and will
                    // receive whatever the other registrations summed.
                    cleanSize = new Pair<>(cleanSize.first + compSize.first, cleanSize.second + compSize.second);
                }
            }
        }
    }

    /**
     * On the file-system executor, deletes top-level directories under the component root that no
     * local component uses and that were last modified at least 24 hours ago. The trash and lock
     * directories are excluded. It takes the GC write lock with a 1000 ms timeout, and each path
     * that returns after taking the lock releases it. The bytes freed are added to a running total
     * that persists across runs.
     */
    public void cleanRootDirsAsync() {
        FsOperationExecutor.get().execute(() -> {
            if (!VitaContext.componentFileSystem().getGCLock().tryLockWrite("cleanRootDirsAsync", 1000L)) {
                Logger.w(TAG, "can not lock gc in 1000ms");
                return;
            }
            // With no local records it stops before scanning, so an empty record list can never
            // cause every directory to be deleted.
            List<LocalComponentInfo> infos = getAllLocalCompInfo();
            if (infos == null || infos.isEmpty()) {
                Logger.i(TAG, "cleanDirChangeComp, localComponentInfos is null or empty");
                VitaContext.componentFileSystem().getGCLock().unlockWrite("cleanRootDirsAsync");
                return;
            }
            long cleanSize = 0;
            Set<String> dirList = new HashSet<>();
            for (LocalComponentInfo info : infos) {
                if (info.dirName != null) {
                    dirList.add(info.dirName);
                }
            }
            File[] compDirs = VitaContext.getComponentDir().listFiles();
            if (compDirs == null || compDirs.length == 0) {
                Logger.i(TAG, "cleanDirChangeComp, componentDir is empty");
                VitaContext.componentFileSystem().getGCLock().unlockWrite("cleanRootDirsAsync");
                return;
            }
            for (File compDir : compDirs) {
                if (compDir != null && !compDir.isFile() && !TextUtils.equals(compDir.getAbsolutePath(), getTrashDir().getAbsolutePath()) && !TextUtils.equals(compDir.getAbsolutePath(), VitaContext.getLockFileDir().getAbsolutePath()) && System.currentTimeMillis() - compDir.lastModified() >= 24 * 60 * 60 * 1000L) {
                    boolean shouldDelete = true;
                    String folderName = compDir.getName();
                    for (String dirStr : dirList) {
                        // A prefix test on the dirName string: folder "web" is kept when some
                        // component lives in "web" or "web/sub", and also when one lives in
                        // "webx".
                        if (dirStr.startsWith(folderName)) {
                            shouldDelete = false;
                            break;
                        }
                    }
                    if (shouldDelete) {
                        DiskSpaceMonitor.CompSizeInfos stackItem = new DiskSpaceMonitor.CompSizeInfos();
                        // Size is measured before the recursive delete, as file bytes plus the
                        // directory entry lengths traverseDir collected.
                        long folderSize = traverseDir(compDir, stackItem);
                        folderSize += stackItem.incDirSize;
                        cleanSize += folderSize;
                        Logger.i(TAG, "delete folder is %s, folderSize is %d", folderName, folderSize);
                        CommandCommands.deleteRecursively(compDir);
                        ApmTool.metricCleanComp(folderName, folderSize, "deleteCompByDirChange");

                    }
                }
            }
            // Adds this run's bytes to the stored total under "dir_change_cleaned_size", reports
            // it, then saves it back.
            long totalCleanSize = cleanSize + mmkv.getLong("dir_change_cleaned_size", 0L);
            ApmTool.metricCleanComp("dir_change_total", totalCleanSize, "deleteCompByDirChange");
            mmkv.putLong("dir_change_cleaned_size", totalCleanSize).commit();
            VitaContext.componentFileSystem().getGCLock().unlockWrite("cleanRootDirsAsync");
        });
    }

    /**
     * Synchronously deletes the component's unshared files as the per-key clean does, with the
     * same marker bracket. Manifest and .md5checker files are kept, and the local record is not
     * removed. No notifications or metrics are sent, and failures are only logged.
     */
    public void removeCompFiles(@Nullable String compId) {
        // An empty or unknown key ends here before the clean lock is taken.
        final LocalComponentInfo compInfo = getLocalComponent(compId);
        if (compInfo == null) {
            Logger.i(TAG, "localComponentInfo is null");
            return;
        }
        synchronized (cleanDirLockObj) {
            try {
                File dir = new File(VitaContext.getComponentDir(), compInfo.dirName);
                Set<String> needDeleteFiles = getDeleteFiles(compInfo.dirName, compId, compInfo.version);
                createDirtyFile(compInfo.dirName);
                for (String file : needDeleteFiles) {
                    // Skipping these keeps the component's manifest and checker on disk, so
                    // readKeepFiles and getComponentDiskSize still work for it afterwards.
                    if (file.endsWith(MANIFEST_FILE_SUFFIX) || file.endsWith(MD5_CHECKER_FILE_SUFFIX)) {
                        continue;
                    }
                    File target = new File(dir, file);
                    if (target.isFile()) {
                        Logger.i(TAG, "start to delete file:%s", file);
                        CommandCommands.deleteRecursively(target);
                    }
                }
                deleteDirtyFile(compInfo.dirName);
            } catch (Exception e) {
                Logger.e(TAG, String.format("read readKeepFiles failed, %s", e.getMessage()), e);
            }
        }
    }

    /**
     * 使用文件独立增量更新组件
     *
     * @return pair->isSuccess,desc
     */
    @NonNull
    public Pair<Boolean, String> fileSeparatePatchPrepare(@NonNull String compKey, @NonNull LocalComponentInfo newCompInfo) {
        // Prepares a file-separate patch by copying each file listed in the new version's manifest
        // from the patch's actual directory into the component directory. It returns (true, "first
        // use file sepa") without copying when there is no actual directory and the component has
        // not used this patch mode before. Any other missing piece, read failure or copy failure
        // returns false with a short reason.
        long start = System.currentTimeMillis();
        IFileSeparatePatch fileSeparatePatch = VitaContext.getFileSeparatePatchManager().getFileSeparatePatch(compKey);
        if (fileSeparatePatch == null) {
            Logger.e(TAG, "fileSeparatePatch is null, compKey is %s", compKey);
            return new Pair<>(false, "fileSeparatePatch is null");
        }

        String actualDir = fileSeparatePatch.getCompActualDir(compKey, newCompInfo.version);
        if (TextUtils.isEmpty(actualDir)) {
            if (!newCompInfo.isUsedFileSeparatePatch) {
                Logger.i(TAG, "first use file sepa, compKey is %s", compKey);
                return new Pair<>(true, "first use file sepa");
            } else {
                Logger.e(TAG, "actualDir is invalid, compKey is %s", compKey);
                return new Pair<>(false, "actualDir is invalid");
            }
        }

        Set<String> files;
        try {
            // Reads the manifest at the new version's dirName; a missing manifest yields an empty
            // set here, which the next check rejects.
            files = readKeepFiles(newCompInfo.dirName, compKey, newCompInfo.version);
        } catch (Exception e) {
            Logger.e(TAG, String.format("read readKeepFiles failed, %s", e.getMessage()), e);
            return new Pair<>(false, "read readKeepFiles failed");
        }

        if (files == null || files.isEmpty()) {
            Logger.e(TAG, "files is null or empty, compKey is %s", compKey);
            return new Pair<>(false, "files is null or empty");
        }

        // Target subdirectories are not created, so a listed file whose parent is missing fails to
        // open and ends the copy with "copy file failed".
        String targetDir = VitaContext.getComponentDir() + File.separator + newCompInfo.dirName;
        for (String file : files) {
            // Skips checker and manifest files, entries ending in "/" (directories) and any path
            // containing "../", so copies stay under the two base directories.
            if (!file.endsWith(MD5_CHECKER_FILE_SUFFIX) && !file.endsWith(MANIFEST_FILE_SUFFIX) && !file.endsWith("/") && !file.contains("../")) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(actualDir + File.separator + file);
                    outputStream = new FileOutputStream(targetDir + File.separator + file);
                    byte[] buff = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1; a stream that returns 0 would
                    // also end the loop.
                    while ((len = inputStream.read(buff)) > 0) {
                        outputStream.write(buff, 0, len);
                    }
                } catch (IOException e) {
                    Logger.e(TAG, String.format("copy file failed, %s", e.getMessage()), e);
                    // Returns on the first failed file; files copied before it stay in the target
                    // directory.
                    return new Pair<>(false, "copy file failed");
                } finally {
                    CommandCommands.closeQuietly(inputStream);
                    CommandCommands.closeQuietly(outputStream);
                }
            }
        }
        Logger.d(TAG, "fileSeparatePatchPrepare time cost is %d", System.currentTimeMillis() - start);
        return new Pair<>(true, "success");
    }
}
