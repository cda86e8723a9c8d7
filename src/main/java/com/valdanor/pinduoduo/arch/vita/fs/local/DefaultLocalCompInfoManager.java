/*
 * Keeps the record of installed components in a JSON list stored under one key of an MMKV store,
 * mirrors it in an in-memory map keyed by unique name, and tells local listeners and other
 * processes of the app about each change. Every public accessor first calls ensureNonEmpty, which
 * fills the map from storage once and starts background cleanup. Each write path takes the
 * file-backed write lock, reads the stored list, edits it, commits it, and only then updates the
 * map, notifies listeners and sends a package-scoped broadcast. Broadcasts from any process reach
 * the receiver registered in the constructor, which hands each intent to a LocalCompBroadcastTask
 * on the BS thread pool.
 */
package com.valdanor.pinduoduo.arch.vita.fs.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringHelper;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.lock.VLock;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.utils.BroadcastUtils;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VersionUtils;
import com.valdanor.pinduoduo.basekit.commonutil.AppUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.vita.comp.local.LocalCompBroadcastTask;
import com.valdanor.pinduoduo.vita.comp.local.RemoveCompsTask;
import com.valdanor.pinduoduo.vita.comp.local.RemoveUnusedPatchTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultLocalCompInfoManager implements LocalCompInfoManager {
    private static final String TAG = "Vita.DefaultLocalCompInfoManager";
    private static final String INTENT_KEY_PROCESSNAME = "sub_process_name";
    private static final String UPGRADE_TYPE_EVENT = "upgrade_type_event";
    private static final String INTENT_KEY_EVENT_TYPE = "intent_key_event_type";// For judgement the type of events
    private static final String INTENT_KEY_COMP_INFO = "comp_info";
    /**
     * Built from the package name when the class initializes, so VitaContext must already hold the
     * application before the class is first used.
     */
    private static final String CROSS_PROCESS_UPDATE_ACTION = VitaContext.getApplication().getPackageName() + ".vita_update";
    private static final String REMOVE_EVENT = "remove_event";
    private static final String UPDATE_EVENT = "update_event";
    private static final String KEY_COMPONENT_LIST = "_vita_component_list";
    private static final String MMKV_VITA_MMAP_ID = "Vita";

    public static final int ZERO_FLAG = 0;

    /**
     * Guards every read-modify-write of the stored list; it is tied to a file under the Vita lock
     * directory rather than to this object's monitor.
     */
    private final VLock mmkvLock = VLock.get(new File(VitaContext.getLockFileDir(), "mmkv.vlock"));
    /**
     * Guarded by this object's monitor through ensureNonEmpty; it is set before loading, so the
     * load runs at most once per instance.
     */
    private boolean isLocalCompMapInited = false;
    /**
     * Keyed by uniqueName; ConcurrentHashMap rejects null keys, which is why
     * readLocalCompsFromMMKV drops entries without a name before they reach it.
     */
    public final Map<String, LocalComponentInfo> localComponentMap = new ConcurrentHashMap<>();
    private final IVitaMMKV mmkv;
    /**
     * A HashSet, so adding the same listener twice keeps one copy; every access synchronizes on
     * the set itself.
     */
    private final Collection<Listener> listeners = new HashSet<>();


    public DefaultLocalCompInfoManager() {
        long ts = SystemClock.elapsedRealtime();

        // The store is acquired before the receiver and the logging listener are set up, since
        // every later read and write goes through it.
        mmkv = VitaContext.getVitaProvider().provideMmkv(MMKV_VITA_MMAP_ID, true, null);
        setupReceiver();

        Logger.i(TAG, "[acquire MMKV] cost: %d", SystemClock.elapsedRealtime() - ts);
        // A listener that only logs every add, upgrade, downgrade and remove, whether it happened
        // in this process or arrived from elsewhere.
        addListener(new Listener() {
            @Override
            public void onCompAdd(@NonNull LocalComponentInfo localComponentInfo, boolean isInCallingProcess) {
                Logger.i(TAG, "onCompAdd: %s, fromCurrentProcess: %s", localComponentInfo, isInCallingProcess);
            }

            @Override
            public void onCompDowngrade(@NonNull LocalComponentInfo older, @NonNull LocalComponentInfo newer, boolean isInCallingProcess) {
                Logger.i(TAG, "onCompDowngrade, old: %s, new: %s, fromCurrentProcess: %s", older, newer, isInCallingProcess);
            }

            @Override
            public void onCompRemove(@NonNull LocalComponentInfo localComponentInfo, boolean isInCallingProcess) {
                Logger.i(TAG, "onCompRemove: %s, fromCurrentProcess: %s", localComponentInfo, isInCallingProcess);
            }

            @Override
            public void onCompUpgrade(@NonNull LocalComponentInfo older, @NonNull LocalComponentInfo newer, boolean isInCallingProcess) {
                Logger.i(TAG, "onCompUpgrade, old: %s, new: %s, fromCurrentProcess: %s", older, newer, isInCallingProcess);
            }
        });
    }

    @Override
    public void addListener(@NonNull Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public boolean addOrUpgradeLocalComp(@NonNull LocalComponentInfo localComponentInfo) {
        // The map must be loaded before oldInfo is looked up below, or a first-time add would be
        // reported as an add instead of an upgrade.
        ensureNonEmpty();
        mmkvLock.lockWrite("addLocalComponent");

        // The install time is stamped before serialization so the stored copy and the in-memory
        // copy carry the same value.
        localComponentInfo.setInstallTime(System.currentTimeMillis());
        List<LocalComponentInfo> localComps = readLocalCompsFromMMKV(false);
        List<LocalComponentInfo> newLocalComps = new ArrayList<>();
        // keep newest at first
        newLocalComps.add(localComponentInfo);
        // Every older entry with the same name is dropped and the new one goes first, e.g. stored
        // [A v1, B v2] plus A v3 becomes [A v3, B v2]. Entries that readLocalCompsFromMMKV
        // filtered out are not written back either.
        for (LocalComponentInfo localComp : localComps) {
            if (!TextUtils.equals(localComp.uniqueName, localComponentInfo.uniqueName)) {
                newLocalComps.add(localComp);
            }
        }
        boolean result = writeLocalCompsToMMKV(newLocalComps);
        // Map, broadcast and listeners change only after the commit succeeds; on failure the call
        // returns false and nothing else changes.
        if (result) {
            LocalComponentInfo oldInfo = localComponentMap.get(localComponentInfo.uniqueName);
            localComponentMap.put(localComponentInfo.uniqueName, localComponentInfo);
            sendBroadcast(localComponentInfo, UPDATE_EVENT);
            for (Listener listener : collectListeners()) {
                if (listener == null) {
                    continue;
                }
                if (oldInfo != null) {
                    // When largerVersion returns true for (old, new) listeners get onCompUpgrade;
                    // every other existing-entry case, equal versions included, is reported as a
                    // downgrade.
                    if (VersionUtils.largerVersion(oldInfo.version, localComponentInfo.version)) {
                        listener.onCompUpgrade(oldInfo, localComponentInfo, true);
                    } else {
                        listener.onCompDowngrade(oldInfo, localComponentInfo, true);
                    }
                } else {
                    listener.onCompAdd(localComponentInfo, true);
                }
            }
        }
        // Unlocked only after listeners run, so callbacks execute while this write lock is held.
        mmkvLock.unlockWrite("addLocalComponent");
        Logger.i(TAG, "addLocalComponent: %s, result: %s", localComponentInfo.uniqueName, result);
        return result;
    }

    @NonNull
    public final List<LocalCompInfoManager.Listener> collectListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Loads the component map from MMKV on first use.
     */
    public synchronized void ensureNonEmpty() {
        if (isLocalCompMapInited) {
            return;
        }
        isLocalCompMapInited = true;
        initLocalCompMap();
    }

    private void initLocalCompMap() {
        Logger.i(TAG, "[prepare] start prepare localComponentInfo");
        long ts = SystemClock.elapsedRealtime();
        // Only this read passes true, so entries that CompIdUtils flags as ignored are handed to
        // RemoveCompsTask once per instance.
        List<LocalComponentInfo> localComps = readLocalCompsFromMMKV(true);

        for (LocalComponentInfo localComp : localComps) {
            localComponentMap.put(localComp.uniqueName, localComp);
            Logger.i(TAG, "onCompInit: %s", localComp);
        }
        // Both tasks run on the BS pool after the map is filled; verifyManifest calls
        // getAllLocalComps, whose ensureNonEmpty returns immediately because the flag is already
        // set.
        ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.executeReserved(ThreadBiz.BS,
                "DefaultLocalCompInfoManager#checkFileSeparate",
                new RemoveUnusedPatchTask(localComps));

        ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.executeReserved(ThreadBiz.BS,
                "DefaultLocalCompInfoManager#verifyManifest",
                this::verifyManifest);

        Logger.i(TAG, "[prepare] parse component_list json cost: %d", SystemClock.elapsedRealtime() - ts);
    }

    @Override
    @NonNull
    public Collection<LocalComponentInfo> getAllLocalComps() {
        ensureNonEmpty();
        return new ArrayList<>(localComponentMap.values());
    }

    @Override
    @Nullable
    public LocalComponentInfo getLocalComp(@NonNull String compName) {
        ensureNonEmpty();
        // A component the command check blocks reads as absent even when it is installed.
        if (CommandCommands.shouldBlockComp(compName)) {
            return null;
        }
        return localComponentMap.get(compName);
    }

    @NonNull
    public File getManifestFile(String compDir, String compName) {
        // Resolves under the component root by joining compDir, the separator, compName and
        // ".manifest"; e.g. dir "foo" and name "bar" give foo/bar.manifest.
        return new File(VitaContext.getComponentDir(), StringHelper.appendThreeStrings(StringHelper.builderFrom(compDir), File.separator,
                compName, ".manifest"));
    }

    @Override
    public void removeListener(@NonNull Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    @Nullable
    public LocalComponentInfo removeLocalComp(@NonNull String compName) {
        ensureNonEmpty();
        mmkvLock.lockWrite("removeLocalComponent");

        // Reads storage, not the map, so the decision whether the component exists follows what is
        // persisted.
        List<LocalComponentInfo> localComps = readLocalCompsFromMMKV(false);

        List<LocalComponentInfo> newLocalComps = new ArrayList<>();

        LocalComponentInfo removeTarget = null;
        for (LocalComponentInfo localComp : localComps) {
            if (!TextUtils.equals(localComp.uniqueName, compName)) {
                newLocalComps.add(localComp);
            } else {
                removeTarget = localComp;
            }
        }
        // A name missing from storage returns null without writing, notifying or broadcasting,
        // even if the map holds it.
        if (removeTarget == null) {
            mmkvLock.unlockWrite("removeLocalComponent");
            Logger.w(TAG, "removeLocalComponent failed, local doest not contains comp: %s", compName);
            return null;
        }
        // The write result only goes into the log; the map removal, listener calls and broadcast
        // below proceed either way.
        boolean result = writeLocalCompsToMMKV(newLocalComps);
        // Logging a new Throwable records the caller's stack for each uninstall.
        Logger.i(TAG, StringHelper.concatTwo("uninstall comp: ", compName), new Throwable());
        LocalComponentInfo removeInMem = localComponentMap.remove(compName);
        if (removeInMem != null) {
            for (Listener listener : collectListeners()) {
                if (listener == null) {
                    continue;
                }
                listener.onCompRemove(removeInMem, true);
            }
        } else {
            // Storage held the component but the map did not, so the mismatch is reported and no
            // listener is called.
            VitaContext.getErrorReporter().onCompUnexpected("memLocalDiffWhenRemove", compName);
        }
        sendBroadcast(removeTarget, REMOVE_EVENT);
        mmkvLock.unlockWrite("removeLocalComponent");
        Logger.i(TAG, "removeLocalComponent, comp: %s, result: %s", compName, result);
        // Returns the entry read from storage rather than the one removed from the map.
        return removeTarget;
    }

    @Override
    public synchronized void updateCompVersionForMem(String compName, String version) {
        ensureNonEmpty();
        LocalComponentInfo localComponentInfo = localComponentMap.get(compName);
        if (localComponentInfo != null) {
            localComponentInfo.version = version;
        }
    }

    @Override
    public boolean updateLocalComp(@NonNull LocalComponentInfo localComponentInfo) {
        ensureNonEmpty();
        mmkvLock.lockWrite("updateLocalComponent");
        List<LocalComponentInfo> localComps = readLocalCompsFromMMKV(false);

        boolean needUpdate = false;
        // Copies the four upgrade-related fields onto every stored entry with the matching name;
        // schemas are not touched here, unlike in updateLocalComps.
        for (LocalComponentInfo localComp : localComps) {
            if (TextUtils.equals(localComp.uniqueName, localComponentInfo.uniqueName)) {
                localComp.upgradeType = localComponentInfo.upgradeType;
                localComp.mcmGroupEnName = localComponentInfo.mcmGroupEnName;
                localComp.isFileSeparatePatching = localComponentInfo.isFileSeparatePatching;
                localComp.isUsedFileSeparatePatch = localComponentInfo.isUsedFileSeparatePatch;
                needUpdate = true;
            }
        }
        // Only a missing name returns false; a matching entry is rewritten even when its values
        // are unchanged.
        if (!needUpdate) {
            mmkvLock.unlockWrite("updateLocalComponent");
            Logger.w(TAG, "updateLocalComponent, comp: %s, local do not exist", localComponentInfo.uniqueName);
            return false;
        }
        boolean result = writeLocalCompsToMMKV(localComps);
        if (result) {
            // The map entry is patched in place and broadcast only if present; listeners are not
            // called for this kind of change.
            LocalComponentInfo target = localComponentMap.get(localComponentInfo.uniqueName);
            if (target != null) {
                target.upgradeType = localComponentInfo.upgradeType;
                target.mcmGroupEnName = localComponentInfo.mcmGroupEnName;
                target.isFileSeparatePatching = localComponentInfo.isFileSeparatePatching;
                target.isUsedFileSeparatePatch = localComponentInfo.isUsedFileSeparatePatch;
            }
            if (target != null) {
                sendBroadcast(target, UPGRADE_TYPE_EVENT);
            }
        }
        mmkvLock.unlockWrite("updateLocalComponent");
        Logger.i(TAG, "updateLocalComponent, comp: %s, result: %s", localComponentInfo.uniqueName, result);
        return result;
    }

    @Override
    public boolean updateLocalComps(@NonNull Collection<LocalComponentInfo> localComponentInfos) {
        ensureNonEmpty();
        mmkvLock.lockWrite("updateLocalComponents");
        List<LocalComponentInfo> localComps = readLocalCompsFromMMKV(false);
        boolean needUpdate = false;
        boolean isChanged = false;
        // Compares each stored entry with each incoming one by name, so the cost grows with the
        // product of both sizes.
        for (LocalComponentInfo localComp : localComps) {
            for (LocalComponentInfo localComponentInfo : localComponentInfos) {
                if (TextUtils.equals(localComp.uniqueName, localComponentInfo.uniqueName)) {
                    // Both lists are sorted in place, the caller's included, so order does not
                    // count: ["b","a"] against ["a","b"] sorts to equal lists and leaves isChanged
                    // false.
                    if (localComp.schemas != null && localComponentInfo.schemas != null) {
                        Collections.sort(localComp.schemas);
                        Collections.sort(localComponentInfo.schemas);
                        isChanged = !Objects.equals(localComp.schemas, localComponentInfo.schemas);
                    } else {
                        // With at least one side null, a change is seen only when exactly one side
                        // is non-null.
                        isChanged = localComp.schemas != null || localComponentInfo.schemas != null;
                    }
                    if (localComp.upgradeType != localComponentInfo.upgradeType
                            || !Objects.equals(localComp.mcmGroupEnName, localComponentInfo.mcmGroupEnName)
                            || isChanged
                            || localComp.isFileSeparatePatching != localComponentInfo.isFileSeparatePatching
                            || localComp.isUsedFileSeparatePatch != localComponentInfo.isUsedFileSeparatePatch) {
                        localComp.upgradeType = localComponentInfo.upgradeType;
                        localComp.mcmGroupEnName = localComponentInfo.mcmGroupEnName;
                        localComp.schemas = localComponentInfo.schemas;
                        localComp.isFileSeparatePatching = localComponentInfo.isFileSeparatePatching;
                        localComp.isUsedFileSeparatePatch = localComponentInfo.isUsedFileSeparatePatch;
                        // Set only when some field actually differs, so false below means either
                        // no name matched or nothing changed.
                        needUpdate = true;
                    }
                }
            }
        }
        // Returns false without writing when nothing differs, so repeating the same update is
        // cheap.
        if (!needUpdate) {
            mmkvLock.unlockWrite("updateLocalComponents");
            Logger.w(TAG, "updateLocalComponents, comps: %s, local do not exist", localComponentInfos);
            return false;
        }
        boolean result = writeLocalCompsToMMKV(localComps);
        if (result) {
            // After a successful commit every incoming entry that is in the map is patched and
            // broadcast, including ones that did not differ.
            for (LocalComponentInfo localComponentInfo : localComponentInfos) {
                LocalComponentInfo target = localComponentMap.get(localComponentInfo.uniqueName);
                if (target != null) {
                    target.upgradeType = localComponentInfo.upgradeType;
                    target.mcmGroupEnName = localComponentInfo.mcmGroupEnName;
                    target.schemas = localComponentInfo.schemas;
                    target.isFileSeparatePatching = localComponentInfo.isFileSeparatePatching;
                    target.isUsedFileSeparatePatch = localComponentInfo.isUsedFileSeparatePatch;
                }
                if (target != null) {
                    sendBroadcast(target, UPGRADE_TYPE_EVENT);
                }
            }
        }
        mmkvLock.unlockWrite("updateLocalComponent");
        Logger.i(TAG, "updateLocalComponents, comps size: %s, result: %s", localComponentInfos.size(), result);
        return result;
    }

    @NonNull
    private List<LocalComponentInfo> readLocalCompsFromMMKV(boolean deleteUnusedInfo) {
        String componentListString = mmkv.getString(KEY_COMPONENT_LIST, null);
        // A missing or empty value yields an empty, modifiable list, so callers may add to it and
        // write it back.
        if (TextUtils.isEmpty(componentListString)) {
            return new ArrayList<>();
        }
        List<LocalComponentInfo> localComps = JsonUtils.fromJsonList(componentListString, LocalComponentInfo.class);

        List<LocalComponentInfo> deleteLocalComps = new ArrayList<>();
        for (Iterator<LocalComponentInfo> iterator = localComps.listIterator(); iterator.hasNext(); ) {
            LocalComponentInfo localComponentInfo = iterator.next();
            // Entries without a name are dropped without being queued for removal; flagged entries
            // are dropped from the result and collected for RemoveCompsTask.
            if (localComponentInfo == null || localComponentInfo.uniqueName == null) {
                iterator.remove();
            } else if (CompIdUtils.shouldIgnore(localComponentInfo.uniqueName)) {
                deleteLocalComps.add(localComponentInfo);
                iterator.remove();
            }
        }
        if (deleteUnusedInfo) {
            // Scheduled even when nothing was collected; a later write persists the list without
            // the dropped entries.
            ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.executeReserved(ThreadBiz.BS,
                    "DefaultLocalCompInfoManager#uninstall",
                    new RemoveCompsTask(deleteLocalComps));
        }
        Logger.i(TAG, "return localComp size: %s", localComps.size());
        return localComps;
    }

    private boolean writeLocalCompsToMMKV(@NonNull List<LocalComponentInfo> localComps) {
        String componentListStr = JsonUtils.toJson(localComps);
        // An empty serialization is treated as a failure and leaves the stored value untouched.
        if (TextUtils.isEmpty(componentListStr)) {
            return false;
        }
        // commit writes synchronously and its boolean is the result every write path reports.
        return mmkv.putString(KEY_COMPONENT_LIST, componentListStr).commit();
    }

    private void setupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CROSS_PROCESS_UPDATE_ACTION);
        BroadcastUtils.registerReceiver(VitaContext.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Null intents are logged and dropped; every other intent for this action,
                // including ones this process sent, is processed off the receiving thread.
                if (intent == null) {
                    Logger.w(TAG, "receive null intent");
                    return;
                }
                ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.execute(ThreadBiz.BS,
                        "DefaultLocalCompInfoManager#onReceiveUpdate",
                        new LocalCompBroadcastTask(DefaultLocalCompInfoManager.this, intent));
            }
        }, intentFilter);
    }

    private void sendBroadcast(LocalComponentInfo localComponentInfo, String eventType) {
        Intent intent = new Intent();
        // The sender's process name travels with the event, next to the event type and the full
        // component info.
        String name = AppUtils.getProcessName(VitaContext.getApplication().getApplicationContext());
        // Limiting the intent to this app's package keeps the event inside the app's own
        // processes.
        intent.setPackage(VitaContext.getApplication().getApplicationContext().getPackageName())
                .setAction(CROSS_PROCESS_UPDATE_ACTION)
                .putExtra(INTENT_KEY_EVENT_TYPE, eventType)
                .putExtra(INTENT_KEY_COMP_INFO, localComponentInfo)
                .putExtra(INTENT_KEY_PROCESSNAME, name);
        Logger.i(TAG, "sendBroadcast from process: %s, eventType: %s, with comp: %s", name, eventType, localComponentInfo);
        BroadcastUtils.sendBroadcast(VitaContext.getApplicationContext(), intent);
    }

    private void verifyManifest() {
        HashSet<String> removedComps = new HashSet<>();
        // Works on a snapshot of the map, so names are gathered first and removed afterwards
        // through the file manager.
        for (LocalComponentInfo localComponentInfo : getAllLocalComps()) {
            if (!getManifestFile(localComponentInfo.dirName, localComponentInfo.uniqueName).exists()) {
                Logger.w(TAG, "verifyManifest manifest not exist, compDir: %s compName: %s", localComponentInfo.dirName, localComponentInfo.uniqueName);
                // Each component whose manifest file is missing is reported to the error tracker
                // before being removed.
                VitaContext.getModuleProvider().errorTracker().track(localComponentInfo.uniqueName, 21, "manifest not found when init");
                removedComps.add(localComponentInfo.uniqueName);
            }
        }
        for (String removedComp : removedComps) {
            Logger.i(TAG, "Manifest not found, remove component of %s", removedComp);
            VitaContext.getVitaFileManager().removeCompInfo(removedComp);
        }
    }
}
