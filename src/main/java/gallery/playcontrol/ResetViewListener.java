/*
 * On any info event, whatever its code or extras, marks the container's video view as failed: its
 * state goes to -1, its path is flagged as unset and its failure callback runs; with no view
 * nothing happens.
 */
package gallery.playcontrol;

import android.os.Bundle;

import com.valdanor.tormero.video.videoview.GalleryPddVideoView;
import player.event.InfoListener;

// 重置 GalleryPddVideoView 的播放状态
public final class ResetViewListener implements InfoListener {
    public final PlayerContainer container;

    @Override
    public void onInfo(int event, Bundle extras) {
        if (container.player != null) {
            GalleryPddVideoView view = (GalleryPddVideoView) container.player;
            view.playState = -1;
            view.pathSet = false;
            view.onPlaybackFailed();
        }
    }

    public ResetViewListener(PlayerContainer container) {
        this.container = container;
    }
}
