package com.valdanor.pinduoduo.arch.vita.module;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Records the first read of each component after it is installed.
 */
public interface FirstHitManager {

    void compFirstHitProcess(@NonNull List<String> compNameList);

    /**
     * The path and represent may be null, but the name may not.
     */
    void compFirstHitProcess(@NonNull String compName, @Nullable String filePath, @Nullable String represent);
}
