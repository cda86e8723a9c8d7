/*
 * Receives one frame for ViewStateHandler.snapshot. It stores the bitmap in slot 0 of the shared
 * array and releases the waiting latch.
 */
package app.video.render.state;

import android.graphics.Bitmap;

import media.player.render.BitmapCallback;

public final class SnapshotCallback implements BitmapCallback {

    public final ViewStateHandler stateHandler;
    public final Bitmap[] bitmaps;

    @Override
    public final void onFrame(Bitmap bitmap) {
        bitmaps[0] = bitmap;
        // Counts down whatever latch the handler holds when the frame arrives.
        stateHandler.snapshotLatch.countDown();
    }

    public SnapshotCallback(ViewStateHandler stateHandler, Bitmap[] bitmaps) {
        this.stateHandler = stateHandler;
        this.bitmaps = bitmaps;
    }
}
