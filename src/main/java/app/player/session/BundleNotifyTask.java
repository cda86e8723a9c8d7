/*
 * On run, forwards a prepared bundle to the handler as data message -77003, with no byte payload.
 */
package app.player.session;

import android.os.Bundle;

public final class BundleNotifyTask implements Runnable {
    public final NativeMessageHandler handler;
    public final Bundle bundle;

    public BundleNotifyTask(NativeMessageHandler handler, Bundle bundle) {
        this.handler = handler;
        this.bundle = bundle;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.handler.sendData(-77003, null, this.bundle);
    }
}
