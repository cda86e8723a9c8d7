package com.valdanor.pinduoduo.arch.foundation;

import android.util.Pair;

/**
 * What the foundation knows about the device.
 */
public interface DeviceTools {
    String brand();

    String model();

    String oSVersion();

    String operator();

    String platform();

    String resolution();

    String simpleNetworkString();

    /**
     * True while a connection is up or is still being set up.
     */
    boolean isConnectedOrConnecting();

    /** The PDD-X-INFO header with the device and app details. */
    @Deprecated
    Pair<String, String> xInfo();
}
