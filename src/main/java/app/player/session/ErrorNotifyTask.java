/*
 * Defers a bare post of event -99014, with no bundle, until run; the handler is the only state it
 * holds.
 */
package app.player.session;

/**
 * Posts event -99014 with no bundle.
 */
public final class ErrorNotifyTask implements Runnable {
    public final NativeMessageHandler handler;

    public ErrorNotifyTask(NativeMessageHandler handler) {
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.handler.sendMessage(-99014, null);
    }
}
