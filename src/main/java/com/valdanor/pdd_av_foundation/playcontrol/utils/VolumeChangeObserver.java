/*
 * Listens for the system volume-change broadcast and, for changes to the music stream, asks
 * VolumeManager to refresh its volume. The receiver reaches its VolumeChangeObserver through a
 * weak reference and acts only while that observer still exists and has a listener set. The
 * listener is never called here; it only gates the refresh.
 */
package com.valdanor.pdd_av_foundation.playcontrol.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import media.av.app.player.monitor.VolumeManager;

import java.lang.ref.WeakReference;

public class VolumeChangeObserver {

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume, boolean fromChange);
    }

    public final Context context;
    public VolumeChangeListener listener;

    public VolumeChangeObserver(Context context) {
        this.context = context;
    }

    public static class VolumeBroadcastReceiver extends BroadcastReceiver {
        private final static String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
        private final static String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
        /**
         * Weak, so the receiver does not keep the observer alive; once the observer is collected,
         * broadcasts are ignored.
         */
        public final WeakReference<VolumeChangeObserver> observerRef;

        public VolumeBroadcastReceiver(VolumeChangeObserver observer) {
            observerRef = new WeakReference<>(observer);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (VOLUME_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra yields -1, which never equals STREAM_MUSIC, so such broadcasts
                // are dropped.
                int streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1);
                if (streamType == AudioManager.STREAM_MUSIC) {
                    VolumeChangeObserver observer = observerRef.get();
                    if (observer != null) {
                        PlayerLogger.i("VolumeChangeObserver", "", "volume change");
                        // Without a listener the change is only logged and the volume is not
                        // refreshed.
                        if (observer.listener != null) {
                            VolumeManager.getInstance().refreshVolume();
                        }
                    }
                }
            }
        }
    }
}
