package com.valdanor.basiccomponent.probe.jni.DataStructure;

import androidx.annotation.Keep;

/**
 * The app and device info the probe native library reports with.
 */
@Keep
public class ProbeAppInfo {
    public String titanId;
    public String version;
    public int os;
    public String channel;
    public String manufacturer;
    public String model;
    public String osVersion;
    public boolean repackage;
    public String uid;
    public String brand;
    public String rom;
    public String cpuArch;
}
