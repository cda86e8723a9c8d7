package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.model.ScanCompInfo;

import java.io.File;
import java.util.List;

/**
 * Debug channel that installs scanned components over the released ones and answers reads for
 * them while enabled.
 */
public interface IVitaDebugger {

    void addInterceptCompChangedListener(@NonNull InterceptCompChangedListener listener);

    void removeInterceptCompChangedListener(@NonNull InterceptCompChangedListener listener);

    /**
     * The listener says whether clearing the debug copy worked.
     */
    void clear(@Nullable String componentId, @NonNull IClearListener listener);

    void enable(boolean enable);

    boolean isEnable();

    @NonNull
    List<ScanCompInfo> getAllInterceptedComps();

    /**
     * The time the debug copy of this component was installed.
     */
    long getCompInstallTime(@NonNull String componentId);

    @Nullable
    String getComponentDir(String componentId);

    @NonNull
    File getDebuggerDir();

    /**
     * Returns the path of the debug copy of a component file, or null when it is not intercepted.
     */
    @Nullable
    String intercept(String componentId, String relativePath);

    /**
     * Takes the scanned text; scanListener hears when the scan is prepared, and
     * downloadingListener when downloading of the scanned components starts.
     */
    void setScanResult(@NonNull String scanResult, @NonNull IScanListener scanListener,
                       @NonNull IDownloadingListener downloadingListener);

    interface IClearListener {
        void onCleared(boolean success);
    }

    interface IDownloadingListener {
        void onDownloading();
    }

    interface IScanListener {
        void onPrepared();
    }

    /**
     * Fired when the set of intercepted components changes, so holders of getAllInterceptedComps
     * can refresh.
     */
    interface InterceptCompChangedListener {
        void onChanged();
    }
}
