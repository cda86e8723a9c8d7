/*
 * Receives a captured frame and stores it as the receiver container's snapshot. This happens only
 * when the container exists, the bitmap is non-null and the core player is not playing.
 */
package app.player.session;

import android.graphics.Bitmap;

import media.player.render.BitmapCallback;

public class SnapshotListener implements BitmapCallback {
    public final PlayerSession session;

    public SnapshotListener(PlayerSession session) {
        this.session = session;
    }

    @Override
    public void onFrame(Bitmap bitmap) {
        if(session.receiverContainer != null) {
            if(bitmap != null && !session.isCorePlaying()) {
                session.receiverContainer.setSnapShot(bitmap);
            }
        }
    }
}
