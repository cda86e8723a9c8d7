/*
 * Receives the preloader's cache-finished event and forwards it to every listener registered for
 * exactly that URL in callbacksByUrl. Each listener gets event code 0 and the cached file path
 * under "file_name". A URL with no listener list is ignored without logging.
 */
package player.preload;

import android.os.Bundle;

import com.media.tronplayer.preload.TronPreloader;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.util.StringHelper;
import player.callback.TaggedEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PreloadCacheCallback implements TronPreloader.TronPreloadCallback {
    public final PlayerPreloadManager manager;

    @Override
    public final void onCacheEnd(String url, String filePath) {
        CopyOnWriteArrayList<TaggedEventListener> listeners = manager.callbacksByUrl.get(url);
        if (listeners != null) {
            Bundle bundle = new Bundle();
            bundle.putString("file_name", filePath);
            PlayerLogger.i("PlayerPreloadManager", "", StringHelper.concat("callbackCache url :", url, " filePath: ", filePath));
            for (TaggedEventListener listener : listeners) {
                // All listeners get the same Bundle instance, so a listener that changes it
                // affects those after it.
                listener.onTaggedEvent(0, url, bundle);
            }
        }
    }

    public PreloadCacheCallback(PlayerPreloadManager playerPreloadManager) {
        this.manager = playerPreloadManager;
    }
}
