/*
 * Wraps a post of event -99016, which carries no bundle, as a Runnable so it can be run later.
 */
package app.player.session;

/**
 * Posts event -99016 with no bundle.
 */
public final class ErrorCodeTask implements Runnable {
    public final NativeMessageHandler handler;

    public ErrorCodeTask(NativeMessageHandler handler) {
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.handler.sendMessage(-99016, null);
    }
}
