/*
 * Wraps one post of event -99099, with the bundle captured at construction, as a Runnable so it
 * can be queued and sent later.
 */
package app.player.session;

import android.os.Bundle;

/**
 * Posts event -99099 with the given bundle.
 */
public final class BundleEventTask implements Runnable {
    public final NativeMessageHandler handler;
    public final Bundle bundle;

    public BundleEventTask(NativeMessageHandler handler, Bundle bundle) {
        this.handler = handler;
        this.bundle = bundle;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.handler.sendMessage(-99099, this.bundle);
    }
}
