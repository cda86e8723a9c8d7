/*
 * When run, reports progress with the position set equal to the duration, together with the buffer
 * percentage, and then posts event -99016.
 */
package app.player.module;

import app.player.session.PlayerHost;

public final class ReportDurationTask
        implements Runnable {
    public final NativeMessageModule target;
    public final PlayerHost player;

    @Override
    public final void run() {
        NativeMessageModule target = this.target;
        PlayerHost player = this.player;
        long mDuration = player.getDuration();
        long bufferPercentage = player.getBufferPercentage();
        // A zero or negative duration skips the progress report, but -99016 is still posted.
        if (mDuration > 0) {
            target.reportProgress(mDuration, mDuration, bufferPercentage);
        }
        target.postEvent(-99016, null);
    }

    public ReportDurationTask(NativeMessageModule target, PlayerHost player) {
        this.target = target;
        this.player = player;
    }
}
