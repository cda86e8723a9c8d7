/*
 * Acts as a file manager that holds no components: lookups return null, empty or zero, and cleanup
 * calls do nothing. Its directories are relative paths, so they resolve against the process
 * working directory. getMmkv builds a new DummyVitaMMKV on each call.
 */
package com.valdanor.pinduoduo.arch.vita.dummy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.IVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.storage.DiskSpaceMonitor;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DummyVitaFileManager implements IVitaFileManager {

    @Override
    public @NonNull File getComponentDir() {
        // This is a relative path, and nothing here creates the directory on disk.
        return new File(".components");
    }

    @Override
    public @NonNull File getTrashDir() {
        // The trash dir resolves to the working directory itself.
        return new File(".");
    }

    @Override
    public void autoClean() {

    }

    @Override
    public List<UpdateComp> getUpdateCompList() {
        // This returns null, not an empty list as getAllLocalCompInfo does, so callers must check
        // for null.
        return null;
    }

    @Override
    public @Nullable LocalComponentInfo getLocalComponent(String id) {
        return null;
    }

    @Override
    public void cleanTrashAsync() {

    }

    @Override
    public @Nullable String getVersion(String id) {
        return null;
    }

    @Override
    public long getComponentDiskSize(String id, String version) {
        // Reports zero bytes for any id and version.
        return 0;
    }

    @Override
    public @Nullable String getComponentFolder(String id) {
        return null;
    }

    @Override
    public @NonNull HashMap<String, Float> calculateCompTakeUpSpace(@NonNull DiskSpaceMonitor.CompSizeInfos compSizeInfos) {
        // Each call returns a new empty map, so callers may fill it without touching shared state.
        return new HashMap<>();
    }

    @Override
    public void cleanByCompKey(@NonNull String compName, @NonNull String compVersion, @NonNull String compMd5, @NonNull String compSign) {

    }

    @Override
    public @Nullable LocalComponentInfo removeCompInfo(@NonNull String compId) {
        return null;
    }

    @Override
    public @NonNull IVitaMMKV getMmkv() {
        // A fresh store is built on every call, so values put through one returned store are not
        // seen through the next.
        return new DummyVitaMMKV();
    }

    @Override
    public @NonNull List<LocalComponentInfo> getAllLocalCompInfo() {
        return new ArrayList<>();
    }
}
