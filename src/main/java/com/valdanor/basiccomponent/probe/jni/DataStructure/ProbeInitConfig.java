/*
 * Immutable pair of appId and appPath, fixed once in the constructor. toString quotes appPath, and
 * @Keep stops shrinkers removing or renaming the class.
 */
package com.valdanor.basiccomponent.probe.jni.DataStructure;

import androidx.annotation.Keep;

@Keep
public class ProbeInitConfig {
    public final int appId;
    public final String appPath;

    public ProbeInitConfig(final int appId, final String appPath) {
        this.appId = appId;
        this.appPath = appPath;
    }

    @Override
    public String toString() {
        return "ProbeInitConfig{" +
                "appId=" + appId +
                ", appPath='" + appPath + '\'' +
                '}';
    }
}
