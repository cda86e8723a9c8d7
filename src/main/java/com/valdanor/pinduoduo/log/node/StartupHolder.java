/*
 * Keeps the current startup stage in a shared mutable static, starting at DEFAULT.
 */
package com.valdanor.pinduoduo.log.node;

import com.valdanor.pinduoduo.appstartup.components.startupcomplete.StartupStage;

public class StartupHolder {
    public static StartupStage stage = StartupStage.DEFAULT;
}
