/*
 * On run, forwards a prepared bundle to the handler as data message -77002, with no byte payload;
 * only the message code differs from BundleNotifyTask.
 */
package app.player.session;

import android.os.Bundle;

public final class ExtraNotifyTask implements Runnable {
    public final NativeMessageHandler handler;
    public final Bundle bundle;

    public ExtraNotifyTask(NativeMessageHandler handler, Bundle bundle) {
        this.handler = handler;
        this.bundle = bundle;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.handler.sendData(-77002, null, this.bundle);
    }
}
