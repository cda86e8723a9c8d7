/*
 * On run, passes a prepared bundle to the handler's sendMessage as message -99098, rather than
 * through sendData as the data tasks do.
 */
package app.player.session;

import android.os.Bundle;

public final class NotifyRunnable implements Runnable {
    public final NativeMessageHandler handler;
    public final Bundle bundle;

    public NotifyRunnable(NativeMessageHandler handler, Bundle bundle) {
        this.handler = handler;
        this.bundle = bundle;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.handler.sendMessage(-99098, this.bundle);
    }
}
