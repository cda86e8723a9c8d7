package app.player.session;

import android.os.Bundle;

import player.event.BundlePool;

/**
 * Packs two ints into a pooled bundle and posts event -99017.
 */
public final class ArgsNotifyTask implements Runnable {
    public final NativeMessageHandler handler;
    public final int arg1;
    public final int arg2;

    public ArgsNotifyTask(NativeMessageHandler handler, int arg1, int arg2) {
        this.handler = handler;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeMessageHandler nativeMessageHandler = this.handler;
        int arg1 = this.arg1;
        int arg2 = this.arg2;
        // The pooled bundle stays taken until the receiver clears it; when all three are taken, a
        // new bundle is used.
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", arg1);
        bundle.putInt("int_arg2", arg2);
        nativeMessageHandler.sendMessage(-99017, bundle);
    }
}
