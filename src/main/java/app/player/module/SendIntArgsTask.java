package app.player.module;

import android.os.Bundle;

import player.event.BundlePool;
import player.event.BasePlayerListener;

/**
 * Posts event -99017 carrying two ints under the keys "int_arg1" and "int_arg2" in a pooled
 * bundle.
 */
public final class SendIntArgsTask
        implements Runnable {
    public final NativeMessageModule target;
    public final int intArg1;
    public final int intArg2;

    @Override
    public final void run() {
        BasePlayerListener target = this.target;
        int arg1 = intArg1;
        int arg2 = intArg2;
        Bundle outBundle = BundlePool.obtain();
        outBundle.putInt("int_arg1", arg1);
        outBundle.putInt("int_arg2", arg2);
        target.postEvent(-99017, outBundle);
    }

    public SendIntArgsTask(NativeMessageModule target, int intArg1, int intArg2) {
        this.target = target;
        this.intArg1 = intArg1;
        this.intArg2 = intArg2;
    }
}
