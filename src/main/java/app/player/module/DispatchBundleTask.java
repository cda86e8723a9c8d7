/*
 * When run, posts its bundle as data message -77002 through the native message module, with no
 * byte payload.
 */
package app.player.module;

import android.os.Bundle;

public final class DispatchBundleTask
        implements Runnable {
    public final NativeMessageModule target;
    public final Bundle extras;

    @Override
    public final void run() {
        target.postData(-77002, null, extras);
    }

    public DispatchBundleTask(NativeMessageModule target, Bundle extras) {
        this.target = target;
        this.extras = extras;
    }
}
