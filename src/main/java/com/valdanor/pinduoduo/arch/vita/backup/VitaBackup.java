package com.valdanor.pinduoduo.arch.vita.backup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;

import java.util.List;
import java.util.Map;

/**
 * Components built into the app's assets, used until a downloaded version is newer.
 */
public interface VitaBackup {

    /**
     * Unpacks the built-in copy of the component; progress and outcome go to the listener.
     */
    boolean decompressAssetComp(@NonNull IVitaComponent vitaComponent, @NonNull VitaBackupListener listener);

    @Nullable
    IVitaComponent getBackupComp(@NonNull String uniqueName);

    @NonNull
    Map<String, IVitaComponent> getBackupCompMap();

    @NonNull
    Map<String, List<String>> getBackupCompResourcesMap();

    @Nullable
    String getBackupCompVersion(@NonNull String uniqueName);

    boolean isBackupComp(@NonNull String uniqueName);

    /**
     * True when the asset copy is newer than the installed one, so the asset copy is the one to
     * use.
     */
    boolean isBackupNewerThanLocal(@NonNull String uniqueName);
}
