package com.valdanor.tormero.app.meco;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.meco.base.WebViewType;
import com.android.meco.base.provider.DefaultThreadExecutorProvider;
import com.android.meco.base.provider.IThreadExecutorProvider;
import com.android.meco.base.provider.MecoApiProvider;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager;

import java.util.Map;

/**
 * The app's side of the meco core: it asks for the core, tells whether the app is in front, and
 * runs the core's background work on the Meco thread of the app's pool.
 */
public class MecoApiProviderImpl implements MecoApiProvider {
    private static final String TAG = "MecoApiProvider";

    /**
     * The app always asks for the core; the config center and the component decide whether it
     * loads.
     */
    @Override
    public boolean isEnableMecoCore() {
        return true;
    }

    @Override
    public boolean isAppForeground() {
        // A volatile field, so a read from any thread sees the latest change.
        return AppLifecycleManager.INSTANCE.isForeground;
    }

    @Override
    public boolean isProcessStartByUser() {
        // Every start is reported to the core as one made by the user.
        return true;
    }

    @Nullable
    @Override
    public String getAppGreyChannel() {
        // No grey channel is ever reported.
        return null;
    }

    @Override
    public void onMecoDowngradeToSystem() {
        // Only logged; the app does nothing else when this happens.
        Logger.i(TAG, "onMecoDowngradeToSystem");
    }

    @Override
    public void onCoreInitStart(@NonNull WebViewType webViewType) {
        Logger.i(TAG, "onCoreInitStart: %s", webViewType);
    }

    @Override
    public void onPostLibraryLoaded() {
        Logger.i(TAG, "onPostLibraryLoaded");
    }

    @Override
    public void onPostMecoLoadInfo(@Nullable Map<String, Object> features) {
        Logger.i(TAG, "onPostMecoLoadInfo: %s", features);
    }

    @Override
    public void updateSoUuid(@NonNull String expectUuid, @NonNull String installedUuid) {
        Logger.i(TAG, "updateSoUuid: expect %s, installed %s", expectUuid, installedUuid);
    }

    @NonNull
    @Override
    public Handler getHandler(@NonNull Looper looper) {
        // A new Handler on every call, bound to the looper the core passes.
        return new Handler(looper);
    }

    @Override
    public void postOnWorkerThread(@NonNull Runnable r, long delayMillis) {
        // All Meco work shares the one ThreadBiz.Meco handler, so tasks run one at a time, in
        // order of their due times.
        ThreadPoolDelegate.InstanceHolder.INSTANCE.getBackgroundHandler(ThreadBiz.Meco).handler.postDelayed(r, delayMillis);
    }

    @Nullable
    @Override
    public IThreadExecutorProvider getThreadExecutorProvider() {
        return DefaultThreadExecutorProvider.getInstance();
    }
}
