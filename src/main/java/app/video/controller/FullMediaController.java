/*
 * Control bar for the gallery player that adds a mute button and elapsed and total time labels to
 * the base seek bar. The player given to setPlayer is cast to AbstractPddVideoView for seeking,
 * pausing and mute state, and to GalleryPddVideoView during drag seeks, so it must be one of
 * those. Touching the bar pauses playback, each user progress change seeks, and releasing resumes.
 */
package app.video.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.video.api.LifecycleCallback;
import com.valdanor.tormero.video.R;
import com.valdanor.tormero.video.videoview.AbstractPddVideoView;
import com.valdanor.tormero.video.videoview.GalleryPddVideoView;

public class FullMediaController extends BaseMediaController {
    public ImageButton muteButton;
    public TextView leftTimeView;
    public TextView rightTimeView;

    public FullMediaController(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setPlayer(LifecycleCallback player) {
        super.setPlayer(player);
        // updateMuteIcon returns early until createView has run, so show refreshes the icon again
        // later.
        updateMuteIcon();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void createView(Context context) {
        // Inflated without a parent; the base attachTo adds it with its own bottom-aligned layout
        // params.
        anchorView = LayoutInflater.from(context).inflate(R.layout.app_video_view_media_controller_gallery, null);
        muteButton = anchorView.findViewById(R.id.ib_mute);
        muteButton.setOnClickListener(muteClickListener);
        leftTimeView = anchorView.findViewById(R.id.tv_left_time);
        rightTimeView = anchorView.findViewById(R.id.tv_right_time);
        seekBar = anchorView.findViewById(R.id.sb_process);
        seekBar.setProgress(0);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // Keeps scrolling parents from taking over horizontal drags on the bar.
        seekBar.setOnTouchListener(DisallowInterceptTouchListener.instance);
    }

    @Override
    public void updateProgress() {
        // The base call returns early on a null player, and so do the lines after it.
        super.updateProgress();
        if (player == null) return;
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        if (rightTimeView != null)
            rightTimeView.setText(this.formatTime(duration));
        if (leftTimeView != null)
            leftTimeView.setText(this.formatTime(position));

    }

    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBarView, int progress, boolean fromUser) {
            // updateProgress also calls setProgress, which fires this callback; skipping non-user
            // changes stops those ticks from seeking back into the player.
            if (!fromUser) {
                return;
            }
            long duration = (long) player.getDuration();
            // Example: duration 120000 and progress 250 give 120000*250/1000 = 30000 ms; using
            // long keeps the product from overflowing.
            int position = (int) (duration * progress / 1000L);
            ((AbstractPddVideoView) player).seekTo(position);
            if (leftTimeView != null)
                leftTimeView.setText(formatTime(position));
            // After a seek the gallery view hides its play icon, runs postInitView and hideThumb,
            // and receives onProgress with the fixed value 2.
            GalleryPddVideoView view = (GalleryPddVideoView) player;
            view.playIconView.setVisibility(View.GONE);
            view.postInitView();
            view.hideThumb();
            view.onProgress(2);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBarView) {
            if (seekBarView != null) {
                if (anchorView != null) {
                    // The drag thumb drawable is used while touching, and onStopTrackingTouch puts
                    // the normal drawable back.
                    seekBarView.setThumb(anchorView.getResources().getDrawable(R.drawable.app_video_long_video_controller_thumb_point));
                }
            }
            if (player != null) {
                ((AbstractPddVideoView) player).pausePlayback(true);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBarView) {
            if (seekBarView != null) {
                if (anchorView != null) {
                    seekBarView.setThumb(anchorView.getResources().getDrawable(R.drawable.app_video_long_video_controller_thumb_point_normal));
                }
            }
            if (player != null) {
                ((AbstractPddVideoView) player).startPlayback();
            }
        }
    };

    public final View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AbstractPddVideoView pddVideoView = (AbstractPddVideoView) player;
            // Flips the player's current muted flag, refreshes the icon, and calls show so the bar
            // stays visible.
            pddVideoView.setMuted(!pddVideoView.muted);
            updateMuteIcon();
            show();
        }
    };

    public final void updateMuteIcon() {
        if (anchorView == null || muteButton == null) return;
        // Reads player without a null check, so a player must be set once the view exists.
        if (((AbstractPddVideoView) player).muted) {
            muteButton.setImageResource(R.drawable.app_video_ic_not_mute);
        } else {
            muteButton.setImageResource(R.drawable.app_video_ic_mute);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (seekBar != null)
            seekBar.setEnabled(enabled);
        if (anchorView != null) {
            anchorView.setEnabled(enabled);
        }
        // Unlike the base version, this also enables or disables the mute button.
        if (muteButton != null) {
            muteButton.setEnabled(enabled);
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs on every show, even when already showing, so the icon follows the player's current
        // muted state.
        updateMuteIcon();
    }
}
