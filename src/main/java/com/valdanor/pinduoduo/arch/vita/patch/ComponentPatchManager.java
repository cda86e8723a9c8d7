/*
 * Creates the shared patch folder in the vita storage directory and hands out one
 * ComponentPatchImpl per component id. Repeated requests for an id reach the same instance, so
 * that instance's synchronized methods serialize work on that component.
 */
package com.valdanor.pinduoduo.arch.vita.patch;

import android.app.PddActivityThread;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.sensitive_api.storage.SceneType;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class ComponentPatchManager {
    private static final String TAG = "Vita.ComponentPatchManager";
    private static final String PATCH_FOLDER = "patch";
    /**
     * Computed once at class load and shared by every manager; the constructor only creates the
     * folder if it is missing, and a mkdirs failure is just logged.
     */
    private static final File patchDir = new File(CommandCommands.getStorageDir(PddActivityThread.getApplication(), SceneType.VITA), PATCH_FOLDER);
    private final Map<String, ComponentPatchImpl> componentPatchMap = new ConcurrentHashMap<>();

    public ComponentPatchManager() {
        if (!patchDir.exists()) {
            Logger.i(TAG, "make patch dir result: %b", patchDir.mkdirs());
        }
    }

    @NonNull
    public ComponentPatchImpl getComponentPatch(@NonNull String compId) {
        ComponentPatchImpl patch = componentPatchMap.get(compId);
        if (patch != null) {
            return patch;
        }
        // Double-checked creation: the lock-free get serves ids already created, and locking on
        // the interned id lets equal strings share one monitor, so only one instance is built per
        // id.
        synchronized (compId.intern()) {
            ComponentPatchImpl newImpl = componentPatchMap.get(compId);
            if (newImpl == null) {
                newImpl = new ComponentPatchImpl(compId, patchDir);
                componentPatchMap.put(compId, newImpl);
            }
            return newImpl;
        }
    }

}
