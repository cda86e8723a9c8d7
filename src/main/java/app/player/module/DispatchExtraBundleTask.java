/*
 * Works like DispatchBundleTask but posts the bundle as data message -77003, with no byte payload.
 */
package app.player.module;

import android.os.Bundle;

public final class DispatchExtraBundleTask
        implements Runnable {
    public final NativeMessageModule target;
    public final Bundle extras;

    @Override
    public final void run() {
        target.postData(-77003, null, extras);
    }

    public DispatchExtraBundleTask(NativeMessageModule target, Bundle extras) {
        this.target = target;
        this.extras = extras;
    }
}
