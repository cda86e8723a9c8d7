/*
 * Bundles an observer's broadcast receiver with its intent filter, so registration can be handed
 * off as a Runnable and done on whichever thread runs it.
 */
package media.av.app.player.monitor;

import android.content.IntentFilter;

import com.valdanor.pdd_av_foundation.playcontrol.utils.VolumeChangeObserver;

/**
 * 音量监听接受者注册封装
 */
public class VolumeReceiverRegistration implements Runnable {
    public final VolumeChangeObserver                   observer;
    public final VolumeChangeObserver.VolumeBroadcastReceiver receiver;
    public final IntentFilter                                filter;

    /**
     * 构造函数
     */
    public VolumeReceiverRegistration(VolumeChangeObserver             observer
            , VolumeChangeObserver.VolumeBroadcastReceiver receiver
            , IntentFilter                                filter) {
        this.observer = observer;
        this.receiver = receiver;
        this.filter   = filter;
    }

    @Override
    public void run() {
        // Registers on the observer's context, so the receiver stays registered with that context
        // until it is unregistered there.
        this.observer.context.registerReceiver(this.receiver, this.filter);
    }

}
