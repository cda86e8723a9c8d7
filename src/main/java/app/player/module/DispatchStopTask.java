/*
 * When run, posts event -99014 with no bundle through the native message module.
 */
package app.player.module;

public final class DispatchStopTask
        implements Runnable {
    public final NativeMessageModule target;

    @Override
    public final void run() {
        target.postEvent(-99014, null);
    }

    public DispatchStopTask(NativeMessageModule target) {
        this.target = target;
    }
}
