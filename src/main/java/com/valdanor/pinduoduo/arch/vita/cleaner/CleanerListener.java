/*
 * Callback that receives the CleanResult once a clean run finishes.
 */
package com.valdanor.pinduoduo.arch.vita.cleaner;

import androidx.annotation.NonNull;

public interface CleanerListener {
    void onCleanFinish(@NonNull CleanResult cleanResult);
}
