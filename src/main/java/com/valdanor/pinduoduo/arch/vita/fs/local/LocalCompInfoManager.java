package com.valdanor.pinduoduo.arch.vita.fs.local;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

import java.util.Collection;

/**
 * The record of installed components, shared between processes; listeners hear each change.
 */
public interface LocalCompInfoManager {

    void addListener(@NonNull Listener listener);

    void removeListener(@NonNull Listener listener);

    /**
     * Null when no component of that name is installed.
     */
    @Nullable
    LocalComponentInfo getLocalComp(@NonNull String compName);

    /**
     * Never null; empty when nothing is installed.
     */
    @NonNull
    Collection<LocalComponentInfo> getAllLocalComps();

    boolean addOrUpgradeLocalComp(@NonNull LocalComponentInfo localComponentInfo);

    boolean updateLocalComp(@NonNull LocalComponentInfo localComponentInfo);

    boolean updateLocalComps(@NonNull Collection<LocalComponentInfo> localComponentInfos);

    void updateCompVersionForMem(String compName, String version);

    /**
     * Returns the record just removed, or null when none was there.
     */
    @Nullable
    LocalComponentInfo removeLocalComp(@NonNull String compName);

    /**
     * The boolean tells whether the change was made in the process that hears it.
     */
    interface Listener {

        void onCompAdd(@NonNull LocalComponentInfo info, boolean inCallingProcess);

        void onCompRemove(@NonNull LocalComponentInfo info, boolean inCallingProcess);

        /**
         * Upgrade and downgrade both pass the record before and after the change, so a listener
         * can compare versions.
         */
        void onCompUpgrade(@NonNull LocalComponentInfo oldInfo, @NonNull LocalComponentInfo newInfo,
                           boolean inCallingProcess);

        void onCompDowngrade(@NonNull LocalComponentInfo oldInfo, @NonNull LocalComponentInfo newInfo,
                             boolean inCallingProcess);
    }
}
