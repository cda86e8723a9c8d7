/*
 * StartUpReporter calls this with the launch type and a first-launch flag.
 */
package com.valdanor.pinduoduo.lifecycle;

import androidx.annotation.NonNull;

public interface LaunchListener {
    void onLaunch(@NonNull String launchType, boolean isFirst);
}
