/*
 * Runnable that, when run, sets the owner controller's retryType to 7.
 */
package app.player.engine;

public class ResetStateTask implements Runnable {
    public final InnerPlayController owner;
    public ResetStateTask(InnerPlayController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        owner.retryType = 7;
    }
}
