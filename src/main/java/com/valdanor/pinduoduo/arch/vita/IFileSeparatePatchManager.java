package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.Nullable;

/**
 * Which components are patched file by file, and the patch of each.
 */
public interface IFileSeparatePatchManager {

    /**
     * Both methods accept a null compId.
     */
    boolean isFileSeparatePatchCompId(@Nullable String compId);

    /**
     * May return null, so check the result before use.
     */
    @Nullable
    IFileSeparatePatch getFileSeparatePatch(@Nullable String compId);
}
