package com.valdanor.pinduoduo.arch.vita.fileseparate;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.IFileSeparatePatch;
import com.valdanor.pinduoduo.arch.vita.IFileSeparatePatchManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the file-separate patch of each component id; an id without one is patched as a whole.
 */
public class FileSeparatePatchManagerImpl implements IFileSeparatePatchManager {

    /**
     * ConcurrentHashMap rejects null keys, so both lookups check for null first.
     */
    private final Map<String, IFileSeparatePatch> patches = new ConcurrentHashMap<>();

    @Override
    public boolean isFileSeparatePatchCompId(@Nullable String compId) {
        // False for null and for any id without a registered patch.
        return compId != null && patches.containsKey(compId);
    }

    @Nullable
    @Override
    public IFileSeparatePatch getFileSeparatePatch(@Nullable String compId) {
        return compId == null ? null : patches.get(compId);
    }
}
