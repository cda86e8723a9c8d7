/*
 * Posts the video size to the handler as message -99017: on run it fills a pooled bundle with
 * width and height and passes it to sendMessage.
 */
package app.player.session;

import android.os.Bundle;

import player.event.BundlePool;

public final class ArgsNotifyTask implements Runnable {
    public final NativeMessageHandler handler;
    public final int videoWidth;
    public final int videoHeight;

    public ArgsNotifyTask(NativeMessageHandler handler, int videoWidth, int videoHeight) {
        this.handler = handler;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeMessageHandler nativeMessageHandler = this.handler;
        // BundlePool.obtain only hands out empty bundles, so once these two ints are put, this
        // bundle is skipped by later obtain calls while it still holds them.
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", videoWidth);
        bundle.putInt("int_arg2", videoHeight);
        nativeMessageHandler.sendMessage(-99017, bundle);
    }
}
