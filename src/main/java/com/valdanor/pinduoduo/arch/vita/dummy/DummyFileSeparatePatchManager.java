package com.valdanor.pinduoduo.arch.vita.dummy;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.IFileSeparatePatch;
import com.valdanor.pinduoduo.arch.vita.IFileSeparatePatchManager;

/**
 * Used before the manager sets the real one: no component is patched file by file.
 */
public class DummyFileSeparatePatchManager implements IFileSeparatePatchManager {

    @Override
    public boolean isFileSeparatePatchCompId(@Nullable String compId) {
        // False for every id, null included, so every component is patched as a whole.
        return false;
    }

    @Nullable
    @Override
    public IFileSeparatePatch getFileSeparatePatch(@Nullable String compId) {
        return null;
    }
}
