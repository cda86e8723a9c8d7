package app.shell;

/**
 * Passes on the notice a live stream's pusher sends in its SEI data (message type 101). This app
 * plays no live rooms, so no screen takes the notice: it is counted and logged.
 */
public class SeiNotifyShell {
    public int pending;
    public int dispatched;

    public static class Holder {
        public static final SeiNotifyShell INSTANCE = new SeiNotifyShell();
    }

    /**
     * Each prepare allows one dispatch. Both methods are synchronized so the two counts stay
     * consistent across threads.
     */
    public synchronized void prepare() {
        pending++;
    }

    public synchronized void dispatch() {
        // A dispatch with no prepare before it does nothing and logs nothing.
        if (pending > 0) {
            pending--;
            dispatched++;
            LoggerShell.getInstance().logInfo("SeiNotifyShell", "sei notice " + dispatched);
        }
    }
}
