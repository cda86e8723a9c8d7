/*
 * Keeps one ComponentManager per component id, created on first request and cached in a concurrent
 * map, plus a shared gc lock that component updates take in read mode. At construction it loads,
 * from the config center, a JSON list of component ids whose failed integrity checks must not lead
 * to deletion. Each manager is told at creation whether its id is on that list.
 */
package com.valdanor.pinduoduo.arch.vita.fs;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.IVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.fs.lock.VLock;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentFileSystem {

    private static final String TAG = "Vita.ComponentFileSystem";
    /**
     * Holds at most one manager per id; entries are only added, never removed.
     */
    private final Map<String, ComponentManager> componentManagerMap = new ConcurrentHashMap<>();
    /**
     * Filled only during construction and only read afterwards, by getComponentManager.
     */
    private final List<String> componentValidWhiteList = new ArrayList<>();

    @NonNull
    private final LocalCompInfoManager localCompInfoManager;
    @NonNull
    private final IVitaFileManager vitaFileManager;

    /**
     * Shared by every ComponentManager of this instance; their update locks take it in read mode
     * before their own write lock.
     */
    private final VLock gcLock = VLock.get(new File(VitaContext.getLockFileDir(), "gc.vlock"));

    public ComponentFileSystem(@NonNull LocalCompInfoManager localCompInfoManager, @NonNull IVitaFileManager vitaFileManager) {
        this.vitaFileManager = vitaFileManager;
        this.localCompInfoManager = localCompInfoManager;
        initCompValidWhiteList();
    }

    public void gc() {

    }

    public VLock getGCLock() {
        return gcLock;
    }

    /**
     * 白名单中的组件完整性校验失败时不删除
     */
    private void initCompValidWhiteList() {
        List<String> list = JsonUtils
                .fromJsonList(VitaContext.getConfigCenter().getConfiguration("component.vita_comp_file_check_white_list", ""),
                        String.class);
        // If the list is empty, the whitelist stays empty and every component is handled as not
        // whitelisted.
        if (!CommandCommands.isEmpty(list)) {
            componentValidWhiteList.addAll(list);
        }
    }

    @NonNull
    public ComponentManager getComponentManager(@NonNull String compId) {
        // Fast path without locking for a manager that already exists.
        ComponentManager componentManager = componentManagerMap.get(compId);
        if (componentManager != null) {
            return componentManager;
        }
        // intern() makes equal id strings share one monitor, so only callers asking for the same
        // id wait on each other.
        synchronized (compId.intern()) {
            // Re-checked under the monitor so that two threads racing on a new id don't both build
            // a manager.
            componentManager = componentManagerMap.get(compId);
            if (componentManager == null) {
                componentManager = new ComponentManager(this, localCompInfoManager, vitaFileManager, compId,
                        componentValidWhiteList.contains(compId));
                componentManagerMap.put(compId, componentManager);
            }
            return componentManager;
        }
    }

}
