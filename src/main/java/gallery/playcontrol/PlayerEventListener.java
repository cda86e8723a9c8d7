/*
 * Translates numbered player events into updates on the container's video view, then installs a
 * fresh CallbackWrapper around a ResetViewListener as the holder player's listener. Cases that
 * write view fields cast the container's view to the concrete gallery or abstract video view type,
 * so those events need the view to be such an instance or the cast throws ClassCastException.
 */
package gallery.playcontrol;

import android.os.Bundle;
import android.view.View;

import com.valdanor.core.log.Logger;
import com.valdanor.tormero.video.videoview.AbstractPddVideoView;
import com.valdanor.tormero.video.videoview.GalleryPddVideoView;
import player.event.EventListener;

/**
 * 监听来自播放器的事件，然后反馈到 View。每次处理完事件后，通过 {@link CallbackWrapper}
 * 为播放器设置 {@link ResetViewListener}。
 */
public final class PlayerEventListener implements EventListener {
    public final PlayerContainer container;
    public final PlayRequestHolder holder;

    @Override
    public void onEvent(int event, Bundle bundle) {
        // Without a view nothing is updated and the reset listener is not reinstalled either,
        // since the return skips the code after the switch.
        if (null == container.player) {
            return;
        }
        switch (event) {

            /**
             * 播放准备完
             */
            case 1001:
                GalleryPddVideoView videoView = (GalleryPddVideoView) container.player;
                Logger.i("GalleryPddVideoView", "onPrepared");
                break;

            case 1002:
                container.player.onShow();
                break;

            /**
             *每个文件播放完
             */
            case 1003:
                // Completion readies the view for replay: state and pause flag are set, position
                // goes back to 0, the view's own container is hidden and the same URL is set
                // again, then progress updates stop, the play icon shows and completion is
                // reported.
                GalleryPddVideoView galleryPddVideoView = (GalleryPddVideoView) container.player;
                Logger.i("GalleryPddVideoView", "onCompletion");
                galleryPddVideoView.playState = 5;
                galleryPddVideoView.pauseFlag = 2;
                galleryPddVideoView.seekTo(0);
                String videoUrl = galleryPddVideoView.videoUrl;
                PlayerContainer playerContainer = galleryPddVideoView.playerHolder;
                if (playerContainer != null) {
                    View containerView = playerContainer.containerView;
                    if (containerView != null) {
                        containerView.setVisibility(View.GONE);
                    }
                    // The path is set again only when the view has a container.
                    galleryPddVideoView.setVideoPath(videoUrl);
                }
                galleryPddVideoView.stopProgressUpdate();
                galleryPddVideoView.playIconView.setVisibility(View.VISIBLE);
                galleryPddVideoView.onProgress(3);
                galleryPddVideoView.notifyCompletion();
                break;

            case 1005:
                container.player.onHide();
                break;

            case 1006:
                container.player.onShow();
                break;

            /**
             * 缓冲
             */
            case 1010:
                // The buffer percentage arrives as a long and is narrowed to int for the view's
                // field.
                long bufferPercent = bundle.getLong("long_buffer_percent");
                AbstractPddVideoView abstractPddVideoView = (AbstractPddVideoView) container.player;
                abstractPddVideoView.bufferPercent = (int) bufferPercent;
                break;

            case 1013:
                if (bundle != null) {
                    bundle.getInt("int_data");
                }
                break;
            default:
                break;
        }
        // Runs after every event that passes the view check, unknown codes included, so each such
        // event creates a new wrapper and reset handler for the same container.
        CallbackWrapper wrapper = new CallbackWrapper(holder, new ResetViewListener(container));
        holder.player.setPlayerListener(wrapper);
    }

    public PlayerEventListener(PlayerContainer container, PlayRequestHolder holder) {
        this.container = container;
        this.holder = holder;
    }
}
