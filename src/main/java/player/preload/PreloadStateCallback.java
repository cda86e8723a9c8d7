/*
 * Turns a preloader state update into a new Bundle and sends it to every listener in
 * stateCallbacks as event 0. Only "idle_state" is carried over, renamed to "key_task_state"; the
 * int state argument is not forwarded.
 */
package player.preload;

import android.os.Bundle;

import com.media.tronplayer.preload.TronPreloader;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import player.callback.BundleEventListener;

public final class PreloadStateCallback implements TronPreloader.IPreloadStateCallback {
    public final PlayerPreloadManager manager;

    @Override
    public final void onStateUpdate(int state, Bundle bundle) {
        Bundle stateBundle = new Bundle();
        // Without the key, listeners still receive an event, with an empty Bundle.
        if (bundle.containsKey("idle_state")) {
            stateBundle.putInt("key_task_state", bundle.getInt("idle_state"));
        }
        PlayerLogger.i("PlayerPreloadManager", "", "callbackPreloaderState" + stateBundle);
        for (BundleEventListener listener : manager.stateCallbacks) {
            listener.onEvent(0, stateBundle);
        }
    }

    public PreloadStateCallback(PlayerPreloadManager playerPreloadManager) {
        this.manager = playerPreloadManager;
    }
}
