/*
 * Mutable per-name partial split task limits, defaulting to 100, 30, 1000 ms and 10 ms.
 */
package com.bytedance.android.ixvolix;

import androidx.annotation.Keep;

@Keep
public class StPartialSplitTaskConfig {
    public int subTaskMaxCount = 100;
    public int subTaskScanMaxCount = 30;
    public int subTaskExecuteTimeoutMs = 1000;
    public int subTaskSleepIntervalMs = 10;
}
