package com.valdanor.pinduoduo.arch.vita;

import android.util.Pair;

import androidx.annotation.Nullable;

/**
 * Told when a clean of components ends: the bytes freed and the bytes left, or null when nothing
 * was cleaned.
 */
public interface CleanListener {
    /**
     * In the pair, first is the bytes freed and second the bytes left.
     */
    void onFinish(@Nullable Pair<Long, Long> cleanSize);
}
