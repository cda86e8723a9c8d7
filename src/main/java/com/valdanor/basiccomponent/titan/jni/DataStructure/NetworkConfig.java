package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * The host configs as the native long link takes them.
 */
@Keep
public class NetworkConfig {
    @Nullable
    public HostNetConfig[] hostNetConfigs;

    /**
     * The array is kept, not copied, so later edits by the caller show here.
     */
    public NetworkConfig(@Nullable HostNetConfig[] hostNetConfigs) {
        this.hostNetConfigs = hostNetConfigs;
    }
}
