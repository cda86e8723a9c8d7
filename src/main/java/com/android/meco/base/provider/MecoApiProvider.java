/*
 * Callback contract the host supplies to Meco. It answers feature and state queries and receives
 * events such as core init start, library load, load info, so uuid updates and downgrade to
 * system. It also supplies threading through a Handler, a delayed worker post and an optional
 * executor provider.
 */
package com.android.meco.base.provider;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.meco.base.WebViewType;

import java.util.Map;

public interface MecoApiProvider {
    boolean isEnableMecoCore();
    boolean isAppForeground();
    boolean isProcessStartByUser();
    @Nullable
    String getAppGreyChannel();

    void onMecoDowngradeToSystem();
    void onCoreInitStart(@NonNull WebViewType webViewType);
    void onPostLibraryLoaded();
    void onPostMecoLoadInfo(@Nullable Map<String, Object> features);
    void updateSoUuid(@NonNull String expectUuid, @NonNull String installedUuid);

    @NonNull
    Handler getHandler(@NonNull Looper looper);
    void postOnWorkerThread(@NonNull Runnable r, long delayMillis);
    /**
     * This may return null, so callers must cope with having no executor provider.
     */
    @Nullable
    IThreadExecutorProvider getThreadExecutorProvider();
}
