/*
 * Declares how a downloaded diff or a bundled asset archive becomes an installed component
 * version; ComponentPatchImpl implements it.
 */
package com.valdanor.pinduoduo.arch.vita.patch;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.backup.VitaBackupListener;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.vita.patch.apply.PatchApplier;

public interface ComponentPatch {
    /**
     * In ComponentPatchImpl, onPatchFail can arrive with or without an earlier onPatchStart, and
     * onPatchUpgradeSucc always follows onPatchToExtraDirSucc.
     */
    interface Listener {
        void onPatchStart(@NonNull PatchApplier patcher);

        void onPatchToExtraDirSucc();

        void onPatchUpgradeSucc();

        void onPatchFail(@NonNull Exception e);
    }

    boolean upgradeComponent(@NonNull String diffFilePath, @NonNull RemoteComponentInfo info,
                             @NonNull Listener listener);

    boolean decompressAssetsComp(@NonNull LocalComponentInfo compInfo, @NonNull VitaBackupListener backupListener);
}
