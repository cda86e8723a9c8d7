/*
 * Callback contract that receives task data in three forms: raw report, task and numeric maps with
 * an error message and code; a TaskInfo; or a push profile. Arguments may be null.
 */
package com.valdanor.basiccomponent.titan;

import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.info.TaskInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushProfile;

import java.util.Map;

public interface TaskInfoHandler {
    void handleTitanTask(@Nullable Map<String, String> reportInfo, @Nullable Map<String, String> taskInfo, @Nullable Map<String, Long> dataMap, @Nullable String errorMsgInTitan, long occurErrorCode);
    void handleTaskInfo(@Nullable TaskInfo taskInfo);
    void handlePushProfile(@Nullable TitanPushProfile profile);
}
