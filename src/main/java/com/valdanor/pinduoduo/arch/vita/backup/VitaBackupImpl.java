/*
 * Holds the built-in backup components and their resource lists that belong to the current
 * process, and answers lookups about them. The constructor filters both BuiltInInfo collections
 * once. In the titan process only names in TITAN_BACKUP_COMPS are kept, and in any other process
 * every name except those is kept. Every lookup goes through getBackupCompMap. The version checks
 * use "0.0.0" to mean that no backup exists.
 */
package com.valdanor.pinduoduo.arch.vita.backup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.utils.ProcessUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VitaBackupImpl implements VitaBackup {

    public static final String TYPE_AUTO = "auto";
    public static final String TYPE_MANUAL_ASYNC = "manual_async";
    public static final String TYPE_MANUAL_SYNC = "manual_sync";

    private static final String TAG = "Vita.VitaBackup";

    /**
     * These names belong to the titan process. The list is empty and nothing here adds to it, so a
     * titan process keeps nothing and any other process keeps everything.
     */
    private static final List<String> TITAN_BACKUP_COMPS = new ArrayList<>();

    public VitaBackupImpl() {
        // Runs in the constructor, so both maps are assigned before any getter can be reached on
        // this instance.
        setBackupCompForCurrentProc();
    }

    /**
     * Stays null only until setBackupCompForCurrentProc assigns it; the getters treat null as an
     * unexpected state.
     */
    @Nullable
    private Map<String, IVitaComponent> mBackupCompMap = null;
    @Nullable
    private Map<String, List<String>> mBackupCompResourcesMap = null;

    /**
     * Sentinel version returned when no backup exists; isBackupNewerThanLocal treats it as "no
     * backup".
     */
    private static final String EMPTY_VERSION = "0.0.0";

    private void setBackupCompForCurrentProc() {
        List<IVitaComponent> comps = BuiltInInfo.createVitaComponents();

        // ConcurrentHashMap rejects null keys and values, which is one reason the loop skips null
        // components and null names before calling put.
        ConcurrentHashMap<String, IVitaComponent> compsNew = new ConcurrentHashMap<>();
        boolean isTitanProcess = ProcessUtils.isTitanProcess();
        for (IVitaComponent component : comps) {
            if (component == null || component.uniqueName() == null) {
                continue;
            }
            if (isTitanProcess) {
                if (TITAN_BACKUP_COMPS.contains(component.uniqueName())) {
                    compsNew.put(component.uniqueName(), component);
                }
            } else {
                if (!TITAN_BACKUP_COMPS.contains(component.uniqueName())) {
                    compsNew.put(component.uniqueName(), component);
                }
            }
            // Logged for every non-null component, including those the process filter dropped.
            Logger.i(TAG, "compId: %s version: %s dir: %s", component.uniqueName(), component.version(), component.dirName());
        }

        Map<String, List<String>> compSourcesMapAll = BuiltInInfo.createVitaBackupFileMap();
        HashMap<String, List<String>> compSourcesMapNew = new HashMap<>();
        // With no resource entries both branches are skipped and the new map stays empty.
        if (!compSourcesMapAll.isEmpty()) {
            if (isTitanProcess) {
                for (String backupComp : TITAN_BACKUP_COMPS) {
                    if (compSourcesMapAll.containsKey(backupComp)) {
                        compSourcesMapNew.put(backupComp, compSourcesMapAll.get(backupComp));
                    }
                }
            } else {
                // Copies everything, then drops the titan names. For example, all = {a, b} and
                // titan = [b] gives {a}.
                compSourcesMapNew.putAll(compSourcesMapAll);
                for (String backupComp : TITAN_BACKUP_COMPS) {
                    if (compSourcesMapAll.containsKey(backupComp)) {
                        compSourcesMapNew.remove(backupComp);
                    }
                }
            }
        }
        // Both fields are assigned only after the filtered maps are complete, so a reader never
        // sees a partly filled map through them.
        mBackupCompMap = compsNew;
        mBackupCompResourcesMap = compSourcesMapNew;
        Logger.i(TAG, "setBackupCompResourcesMap, compsNew: %s, compSourcesMapNew: %s", compsNew, compSourcesMapNew);
    }

    @Override
    public boolean decompressAssetComp(@NonNull IVitaComponent vitaComponent, @NonNull VitaBackupListener listener) {
        // Checks membership through the VitaBackup instance held by VitaContext rather than
        // through this object. A component that is not a backup for this process returns false
        // without decompressing.
        IVitaComponent comp = VitaContext.getVitaBackup().getBackupComp(vitaComponent.uniqueName());
        if (comp == null) {
            Logger.i(TAG, "vitaComponent is null");
            return false;
        }
        // Builds the local info from the caller's component, not from the stored backup entry; the
        // stored entry only gates the call.
        LocalComponentInfo info = LocalComponentInfo.fromVitaComponent(vitaComponent);
        return VitaContext.getComponentPatchManager().getComponentPatch(vitaComponent.uniqueName())
                .decompressAssetsComp(info, listener);
    }


    /**
     * @param uniqueName component unique name
     * @return vitaComponent or null
     */
    @Nullable
    @Override
    public IVitaComponent getBackupComp(@NonNull String uniqueName) {
        return getBackupCompMap().get(uniqueName);
    }

    @NonNull
    @Override
    public Map<String, IVitaComponent> getBackupCompMap() {
        if (mBackupCompMap != null) {
            return mBackupCompMap;
        }
        // Each call on a null map reports the problem again and returns a new empty map, so
        // anything written into that map is lost.
        VitaContext.getErrorReporter().onUnexpected("getNullBackupCompMap");
        return new HashMap<>();
    }

    @NonNull
    @Override
    public Map<String, List<String>> getBackupCompResourcesMap() {
        if (mBackupCompResourcesMap != null) {
            return mBackupCompResourcesMap;
        }
        VitaContext.getErrorReporter().onUnexpected("getNullBackupCompResourcesMap");
        return new HashMap<>();
    }

    @NonNull
    @Override
    public String getBackupCompVersion(@NonNull String uniqueName) {
        IVitaComponent vitaComponent = getBackupCompMap().get(uniqueName);
        if (vitaComponent == null) {
            // An unknown name yields "0.0.0" rather than null.
            return EMPTY_VERSION;
        } else {
            return vitaComponent.version();
        }
    }

    @Override
    public boolean isBackupComp(@NonNull String uniqueName) {
        return getBackupComp(uniqueName) != null;
    }

    @Override
    public boolean isBackupNewerThanLocal(@NonNull String uniqueName) {
        String backupVersion = getBackupCompVersion(uniqueName);
        // A backup whose real version is "0.0.0" is also treated as absent here.
        if (EMPTY_VERSION.equals(backupVersion)) return false;

        LocalComponentInfo localCompInfo = VitaContext.getModuleProvider().localCompInfoManager().getLocalComp(uniqueName);
        // With no local copy installed, any backup counts as newer.
        if (localCompInfo == null) {
            return true;
        }
        // Otherwise the answer comes from VersionUtils comparing the backup version (left) against
        // the local version (right).
        return VersionUtils.leftLargerRightVersion(backupVersion, localCompInfo.version);
    }
}
