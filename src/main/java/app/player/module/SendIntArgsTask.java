/*
 * When run, posts event -99017 with the stored width and height in a pooled bundle.
 */
package app.player.module;

import android.os.Bundle;

import player.event.BundlePool;
import player.event.BasePlayerListener;

public final class SendIntArgsTask
        implements Runnable {
    public final NativeMessageModule target;
    public final int videoWidth;
    public final int videoHeight;

    @Override
    public final void run() {
        BasePlayerListener target = this.target;
        // Taken from BundlePool; for example, width 1280 and height 720 go out as int_arg1 1280
        // and int_arg2 720.
        Bundle outBundle = BundlePool.obtain();
        outBundle.putInt("int_arg1", videoWidth);
        outBundle.putInt("int_arg2", videoHeight);
        target.postEvent(-99017, outBundle);
    }

    public SendIntArgsTask(NativeMessageModule target, int videoWidth, int videoHeight) {
        this.target = target;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }
}
