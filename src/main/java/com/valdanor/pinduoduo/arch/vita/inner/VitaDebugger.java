/*
 * A debug switch that lets scanned component packages stand in for installed ones. setScanResult
 * parses scanned JSON into a ScanCompInfo, checks it, downloads the package from its fullUrl and
 * unzips it into a per-component folder under the app files dir. The package is then recorded in
 * the intercepted list, which is persisted as JSON in an MMKV store and reloaded when the debugger
 * is enabled. While enabled, intercept, getComponentDir and getCompInstallTime answer from that
 * list, and clear removes entries and deletes their files on a background thread. Changes to the
 * list notify registered listeners, and progress is shown as toasts posted to the main thread.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.app.PddActivityThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.arch.vita.IVitaDebugger;
import com.valdanor.pinduoduo.arch.vita.VitaManagerImpl;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.manifest.ManifestReader;
import com.valdanor.pinduoduo.arch.vita.model.ScanCompInfo;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.utils.GsonUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ProcessUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.vita.comp.task.ToastTask;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.util.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import okhttp3.Response;

public class VitaDebugger implements IVitaDebugger {
    private static final String INTERCEPT_FOLDER = "vita_debugger_folder";
    private static final String KEY_INTERCEPT_COMPONENTS = "KEY_INTERCEPT_COMPONENTS";
    private static final String MANIFEST_FILE_SUFFIX = ".manifest";
    private static final String TAG = "Vita.VitaDebugger";
    /**
     * volatile so a toggle made on one thread is seen by lookups and background tasks on others.
     * The lookup methods return null, 0 or an empty list while this is false.
     */
    private volatile boolean enable;
    /**
     * Created on first use by getKv.
     */
    private IVitaMMKV kv;

    /**
     * Copy-on-write, so notifyInterceptChanged can iterate while listeners are added or removed.
     */
    private final List<IVitaDebugger.InterceptCompChangedListener> listeners = new CopyOnWriteArrayList();
    /**
     * Root for all unpacked packages. Each component gets a subfolder named by its dirName.
     */
    private final File interceptFolder = new File(PddActivityThread.currentApplication().getFilesDir(), INTERCEPT_FOLDER);
    /**
     * Copy-on-write, so background clears and lookups can iterate while other threads add or
     * remove entries without a ConcurrentModificationException.
     */
    private final List<ScanCompInfo> intercepted = new CopyOnWriteArrayList();

    private void clearAllComp(final IVitaDebugger.IClearListener iClearListener) {
        List<ScanCompInfo> list = this.intercepted;
        // With an empty list nothing runs and the listener is never called back.
        if (list == null || list.size() <= 0) {
            return;
        }
        ThreadPoolDelegate.InstanceHolder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "VitaDebugger#clearAllComp", new Runnable() {
            @Override
            public void run() {
                for (ScanCompInfo scanCompInfo : VitaDebugger.this.intercepted) {
                    if (scanCompInfo != null) {
                        VitaUtils.clearFolder(VitaDebugger.this.getInterceptFolder(scanCompInfo));
                    }
                }
                VitaDebugger.this.intercepted.clear();
                // The success callback and toast depend on a listener being passed.
                // notifyInterceptChanged below runs either way.
                if (iClearListener != null) {
                    VitaDebugger.this.invokeOnCleared(true, iClearListener);
                    VitaDebugger.this.toast("清理成功");
                }
                VitaDebugger.this.notifyInterceptChanged();
            }
        });
    }

    private void clearCompFiles(@NonNull final ScanCompInfo scanCompInfo, final IVitaDebugger.IClearListener iClearListener) {
        ThreadPoolDelegate.InstanceHolder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "VitaDebugger#clearCompFiles", new Runnable() {
            @Override
            public void run() {
                boolean success;
                Logger.i(VitaDebugger.TAG, "start to clear comp: %s", scanCompInfo.componentId);
                // The manifest sits at <component folder>/<componentId>.manifest.
                File file = new File(VitaDebugger.this.getInterceptFolder(scanCompInfo), StringHelper.appendTwoStrings(new StringBuilder(), scanCompInfo.componentId, ".manifest"));
                try {
                    Set<String> readKeepFiles = ManifestReader.readKeepFiles(file, scanCompInfo.componentId, String.valueOf(Integer.MAX_VALUE));
                    // A null or empty keep list counts as success and deletes nothing, not even
                    // the manifest.
                    if (readKeepFiles == null || readKeepFiles.size() <= 0) {
                        Logger.i(VitaDebugger.TAG, "empty comp. %s", scanCompInfo.componentId);
                        success = true;
                    } else {
                        // The manifest is deleted before the listed files, and its delete result
                        // is ignored.
                        SensitiveApi.deleteFile(file);
                        File interceptFolder = VitaDebugger.this.getInterceptFolder(scanCompInfo);
                        Iterator<String> it = readKeepFiles.iterator();
                        success = true;
                        // i starts at 1 and grows once per entry that did not fail, including
                        // entries that were missing or not regular files. Three such entries
                        // therefore log 4.
                        int i = 1;
                        while (it.hasNext()) {
                            File keptFile = new File(interceptFolder, it.next());
                            // A failed delete marks the whole clear as failed, but the loop still
                            // goes through the remaining files.
                            if (keptFile.isFile() && keptFile.exists() && !SensitiveApi.deleteFile(keptFile)) {
                                success = false;
                                Logger.e(VitaDebugger.TAG, "delete file fail. %s", keptFile.getAbsolutePath());
                                continue;
                            }
                            i++;
                        }
                        Logger.i(VitaDebugger.TAG, "delete %d files", Integer.valueOf(i));
                    }
                } catch (Exception e) {
                    Logger.e(VitaDebugger.TAG, "clearCompFiles error. %s", e.getMessage());
                    success = false;
                }
                if (success) {
                    VitaDebugger.this.toast(StringHelper.builderFrom("清理成功.").append(scanCompInfo.componentId).toString());
                } else {
                    VitaDebugger.this.toast(StringHelper.builderFrom("清理失败.").append(scanCompInfo.componentId).toString());
                }
                if (iClearListener != null) {
                    VitaDebugger.this.invokeOnCleared(success, iClearListener);
                }
            }
        });
    }

    private void fetchConfigData(@NonNull final ScanCompInfo scanCompInfo, final IVitaDebugger.IScanListener iScanListener, IVitaDebugger.IDownloadingListener iDownloadingListener) {
        // These notices run before the fullUrl check. With a null fullUrl the caller has already
        // seen the start toast and the downloading callback, and no later callback follows.
        toast(StringHelper.builderFrom("开始下载扫码组件包. ").append(scanCompInfo.componentId).toString());
        invokeOnDownloading(iDownloadingListener);
        // Passes a one-element set holding this component id to the manager's start-update hook.
        HashSet<String> hashSet = new HashSet<>();
        hashSet.add(scanCompInfo.componentId);
        ((VitaManagerImpl) VitaContext.getVitaManager()).invokeCompStartUpdate(hashSet);
        String fullUrl = scanCompInfo.fullUrl;
        if (fullUrl == null) {
            Logger.w(TAG, "fullUrl is null!");
            return;
        }
        QuickCall.RequestBuilder2 newBuilder = QuickCall.newBuilder(fullUrl);
        new QuickCall(newBuilder).enqueue(new QuickCall.Callback2<Response>() {
            @Override
            public void onFailure(IOException iOException) {
                // Transport failures only toast, and no scan listener is called.
                VitaDebugger.this.toast(StringHelper.builderFrom("Network Error: ").append(iOException.getMessage()).toString());
            }

            @Override
            public void onResponse(QuickResponse<Response> quickResponse) {
                if (!quickResponse.isSuccessful()) {
                    // Shows the raw response message when there is one, otherwise the recorded
                    // error.
                    VitaDebugger.this.toast(StringHelper.builderFrom("Network Error: ").append(quickResponse.raw != null ? quickResponse.raw.message() : String.valueOf(quickResponse.error)).toString());
                } else {
                    // Unzipping runs inside the callback, on whatever thread QuickCall delivers it
                    // on.
                    VitaDebugger.this.saveComponent(quickResponse.raw, scanCompInfo, iScanListener);
                }
            }
        });
    }

    @Nullable
    private ScanCompInfo getIntercept(@NonNull ScanCompInfo scanCompInfo) {
        return getIntercept(scanCompInfo.componentId);
    }

    private File getInterceptFolder(@NonNull ScanCompInfo scanCompInfo) {
        // dirName is resolved against the intercept root. setScanResult rejects names that resolve
        // outside it.
        return new File(this.interceptFolder, scanCompInfo.dirName);
    }

    /**
     * Canonical paths resolve ".." and symlinks, so a dirName like "../x" lands outside the base
     * and is rejected. Appending the separator stops a sibling such as vita_debugger_folder2 from
     * matching by prefix. An I/O error while resolving counts as outside.
     */
    private boolean isInsideInterceptFolder(@NonNull ScanCompInfo scanCompInfo) {
        try {
            String base = this.interceptFolder.getCanonicalPath();
            String target = getInterceptFolder(scanCompInfo).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private IVitaMMKV getKv() {
        if (this.kv == null) {
            this.kv = VitaContext.getVitaProvider().provideMmkv("vita-debugger", true, null);
        }
        return this.kv;
    }

    private void invokeOnCleared(final boolean success, final IVitaDebugger.IClearListener iClearListener) {
        if (iClearListener == null) {
            return;
        }
        // onCleared is posted to the main thread.
        ThreadPoolDelegate.InstanceHolder.INSTANCE.delegate.postToMain(ThreadBiz.BS, "VitaDebugger#invokeOnCleared", () -> iClearListener.onCleared(success));
    }

    private void invokeOnDownloading(@NonNull final IVitaDebugger.IDownloadingListener iDownloadingListener) {
        // onDownloading runs on the background pool, unlike onPrepared and onCleared, which are
        // posted to main.
        ThreadPoolDelegate.InstanceHolder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "VitaDebugger#invokeOnDownloading", () -> iDownloadingListener.onDownloading());
    }

    private void invokeOnPrepared(@NonNull final IVitaDebugger.IScanListener iScanListener) {
        ThreadPoolDelegate.InstanceHolder.INSTANCE.delegate.postToMain(ThreadBiz.BS, "VitaDebugger#invokeOnPrepared", () -> iScanListener.onPrepared());
    }

    private static boolean isMainProcess() {
        return ProcessUtils.isMainProcess();
    }

    private void notifyInterceptChanged() {
        for (IVitaDebugger.InterceptCompChangedListener interceptCompChangedListener : this.listeners) {
            if (interceptCompChangedListener != null) {
                interceptCompChangedListener.onChanged();
            }
        }
    }

    // Unzips the downloaded package into the component's intercept folder.
    private void saveComponent(Response response, @NonNull ScanCompInfo scanCompInfo, IVitaDebugger.IScanListener iScanListener) {
        ZipInputStream zipInputStream = null;
        try {
            // The whole body is read into memory before unzipping.
            zipInputStream = new ZipInputStream(new ByteArrayInputStream(response.body().bytes()));
            VitaUtils.unZip(zipInputStream, getInterceptFolder(scanCompInfo).getAbsolutePath());
            // The entry is recorded and persisted only after the unzip succeeds. Any exception
            // skips the recording and shows the failure toast.
            updateInfo(scanCompInfo);
            if (iScanListener != null) {
                invokeOnPrepared(iScanListener);
            }
            ((VitaManagerImpl) VitaContext.getVitaManager()).invokeCompUpdated(scanCompInfo.componentId);
            Logger.i(TAG, "scan component success. %s", scanCompInfo);
            toast("组件包扫码成功. " + scanCompInfo.componentId);
        } catch (Exception e) {
            toast("组件包扫码失败." + e.getMessage());
        } finally {
            // Closes the stream whether or not the unzip succeeded.
            VitaUtils.closeQuietly(zipInputStream);
        }
    }

    private void toast(String message) {
        // Every toast is also written to the log at error level.
        ThreadPoolDelegate.InstanceHolder.INSTANCE.delegate.postToMain(ThreadBiz.BS, "VitaDebugger#toast", new ToastTask(message));
        Logger.e(TAG, message);
    }

    private void updateInfo(@NonNull ScanCompInfo scanCompInfo) {
        // Replaces an older entry with the same component id, so the list keeps one entry per id
        // as long as it held no duplicates before.
        ScanCompInfo intercept = getIntercept(scanCompInfo);
        if (intercept != null) {
            this.intercepted.remove(intercept);
        }
        this.intercepted.add(scanCompInfo);
        getKv().putString("KEY_INTERCEPT_COMPONENTS", GsonUtils.toJson(this.intercepted)).commit();
        notifyInterceptChanged();
    }

    private void updateIntercepted() {
        // An absent or empty stored value leaves the in-memory list untouched.
        String string = getKv().getString("KEY_INTERCEPT_COMPONENTS", null);
        if (TextUtils.isEmpty(string)) {
            return;
        }
        try {
            // The list is cleared before parsing, so a parse failure leaves it empty.
            this.intercepted.clear();
            this.intercepted.addAll(JsonUtils.fromJsonList(string, ScanCompInfo.class));
        } catch (Exception e) {
            Logger.e(TAG, "updateIntercepted json parse fail. %s", e.getMessage());
        }
    }

    @Override
    public void addInterceptCompChangedListener(@NonNull IVitaDebugger.InterceptCompChangedListener interceptCompChangedListener) {
        this.listeners.add(interceptCompChangedListener);
    }

    @Override
    public void clear(@Nullable String componentId, @NonNull IVitaDebugger.IClearListener iClearListener) {
        // Calls made while disabled are ignored, and the listener is not called.
        if (!this.enable) {
            return;
        }
        // A null id clears every component. The persisted key is removed at once, while the
        // in-memory list and the folders are cleared later on the background thread.
        if (componentId == null) {
            toast("开始清理所有扫码组件包");
            getKv().remove("KEY_INTERCEPT_COMPONENTS").commit();
            clearAllComp(iClearListener);
            return;
        }
        toast(StringHelper.concatTwo("开始清理组件包.", componentId));
        ScanCompInfo intercept = getIntercept(componentId);
        // An unknown id is reported as cleared successfully.
        if (intercept == null) {
            toast(StringHelper.concatTwo("清理成功.", componentId));
            invokeOnCleared(true, iClearListener);
            return;
        }
        // The entry is dropped and the list persisted before the files are deleted, so lookups
        // stop seeing it even if deletion fails.
        this.intercepted.remove(intercept);
        getKv().putString("KEY_INTERCEPT_COMPONENTS", GsonUtils.toJson(this.intercepted)).commit();
        clearCompFiles(intercept, iClearListener);
        notifyInterceptChanged();
    }

    @Override
    public void enable(boolean enable) {
        this.enable = enable;
        // Enabling reloads the list from the store. Disabling only empties memory, and the
        // persisted entries and files remain for the next enable.
        if (this.enable) {
            updateIntercepted();
        } else {
            this.intercepted.clear();
        }
        notifyInterceptChanged();
    }

    @Override
    @NonNull
    public List<ScanCompInfo> getAllInterceptedComps() {
        // Returns the live list while enabled, and a new empty list otherwise.
        return this.enable ? this.intercepted : new ArrayList();
    }

    @Override
    public long getCompInstallTime(@NonNull String componentId) {
        if (!this.enable) {
            return 0L;
        }
        ScanCompInfo intercept = getIntercept(componentId);
        return intercept != null ? intercept.getCompInstallTime() : 0L;
    }

    @Override
    @Nullable
    public String getComponentDir(String componentId) {
        if (!this.enable) {
            return null;
        }
        ScanCompInfo intercept = getIntercept(componentId);
        if (intercept != null) {
            Logger.i(TAG, "intercept getComponentDir %s", componentId);
            return getInterceptFolder(intercept).getAbsolutePath();
        }
        return null;
    }

    @Override
    public File getDebuggerDir() {
        return this.interceptFolder;
    }

    @Override
    @Nullable
    public String intercept(String componentId, String relativePath) {
        if (!this.enable) {
            return null;
        }
        ScanCompInfo intercept = getIntercept(componentId);
        if (intercept == null) {
            return null;
        }
        // relativePath is resolved inside the component folder. A path is returned only for an
        // existing regular file, and null means there is no override.
        File file = new File(getInterceptFolder(intercept), relativePath);
        if (!file.isFile()) {
            return null;
        }
        Logger.i(TAG, "intercept file: %s", file.getPath());
        return file.getAbsolutePath();
    }

    @Override
    public boolean isEnable() {
        return this.enable;
    }

    @Override
    public void removeInterceptCompChangedListener(@NonNull IVitaDebugger.InterceptCompChangedListener interceptCompChangedListener) {
        this.listeners.remove(interceptCompChangedListener);
    }

    @Override
    public void setScanResult(@NonNull String scanResult, @NonNull final IVitaDebugger.IScanListener iScanListener, @NonNull final IVitaDebugger.IDownloadingListener iDownloadingListener) {
        if (!this.enable) {
            // The listeners are not called in this case.
            toast("请打开Vita调试开关");
            return;
        }
        // Outside the main process the scan is dropped without a toast.
        if (!isMainProcess()) {
            return;
        }
        final ScanCompInfo scanCompInfo = GsonUtils.fromJson(scanResult, ScanCompInfo.class);
        // The JSON must parse and pass ScanCompInfo.isValid.
        if (scanCompInfo == null || !scanCompInfo.isValid()) {
            Logger.e(TAG, "scan result is invalid. %s", scanResult);
            return;
        }
        if (!isInsideInterceptFolder(scanCompInfo)) {
            Logger.e(TAG, "scan result dirName is invalid. %s", scanResult);
            return;
        }
        // The install time is stamped on the new info before it is compared and stored.
        scanCompInfo.setCompInstallTime(System.currentTimeMillis());
        final ScanCompInfo intercept = getIntercept(scanCompInfo);
        if (intercept == null) {
            fetchConfigData(scanCompInfo, iScanListener, iDownloadingListener);
            return;
        }
        // An equal entry means nothing is downloaded, and only onPrepared is posted.
        if (intercept.equals(scanCompInfo)) {
            Logger.i(TAG, "already downloaded before, no need to download again");
            if (iScanListener != null) {
                invokeOnPrepared(iScanListener);
                return;
            }
            return;
        }
        Logger.i(TAG, "delete local out-of-date component. %s", intercept);
        // Old files are deleted first. Only on success is the old entry dropped from memory and
        // the new package fetched. The persisted list is rewritten later, by updateInfo, after the
        // new download completes.
        clearCompFiles(intercept, new IVitaDebugger.IClearListener() {
            @Override
            public void onCleared(boolean success) {
                if (success) {
                    VitaDebugger.this.intercepted.remove(intercept);
                    VitaDebugger.this.fetchConfigData(scanCompInfo, iScanListener, iDownloadingListener);
                    VitaDebugger.this.notifyInterceptChanged();
                    return;
                }
                // On failure the old entry stays in the list and nothing is downloaded.
                VitaDebugger.this.toast("清理旧组件包失败");
            }
        });
    }

    @Nullable
    private ScanCompInfo getIntercept(String componentId) {
        // This is a linear scan that returns the first match by componentId. A null componentId
        // never matches.
        for (ScanCompInfo scanCompInfo : this.intercepted) {
            if (scanCompInfo != null && scanCompInfo.componentId != null && scanCompInfo.componentId.equals(componentId)) {
                return scanCompInfo;
            }
        }
        return null;
    }
}
