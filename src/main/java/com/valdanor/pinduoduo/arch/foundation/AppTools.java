package com.valdanor.pinduoduo.arch.foundation;

import android.os.Bundle;

import com.valdanor.pinduoduo.arch.foundation.concurrent.Valuable;

/**
 * What the foundation knows about the running app: package, process, version, channel and
 * whether it is in the foreground.
 */
public interface AppTools {
    String packageName();

    String processName();

    String versionName();

    int versionCode();

    /** The internal build number, -1 when the manifest has none. */
    long internalNo();

    String subtype();

    String deviceId();

    /** The channel, "UNKNOWN" when it can't be read. */
    String channelComposite();

    Valuable<String> channelV2();

    Valuable<String> dynamicPackagingInfo();

    Bundle metaData();

    /**
     * The state now; addAppStateListener reports later changes.
     */
    boolean isForeground();

    <T> T systemService(String name);

    void addAppStateListener(AppStateListener listener);

    void removeAppStateListener(AppStateListener listener);

    /** Told when the app's first activity becomes visible and when its last one is hidden. */
    interface AppStateListener {
        void onVisibleChange(boolean visible);
    }
}
