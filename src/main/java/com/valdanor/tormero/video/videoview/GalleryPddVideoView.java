/*
 * Gallery video view on AbstractPddVideoView: it inflates its layout, attaches an
 * OuterPlayController's player to the inflated container, and plays or pauses from taps on the
 * play, pause and thumbnail views. onProgress switches the two VideoControllers and the pause
 * button between four display states. In the playing state it also queues a delayed handler
 * message that moves to the paused controls after durationShownMs. onClick checks the network type
 * before calling startPlayback, which needs isFirstFrame, a non-empty videoUrl and a playerHolder.
 * onPlaybackFailed retries once by resetting the player source, and on the next failure shows the
 * thumbnail in an error state.
 */
package com.valdanor.tormero.video.videoview;

import android.app.PddActivityThread;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.tormero.video.R;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.arch.foundation.util.Optional;

import network.util.CollectSkipList;
import app.video.controller.FullMediaController;
import app.video.controller.NormalMediaController;
import app.video.api.BusinessIds;
import app.video.api.VideoController;
import gallery.playcontrol.PlayRequestHolder;
import gallery.playcontrol.PlayerStateFunction;
import gallery.playcontrol.SetSourceIfPresentConsumer;
import app.player.engine.OuterPlayController;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GalleryPddVideoView extends AbstractPddVideoView {

    // the hint that a mobile network plays on data was given (once playback started)
    public boolean mobileToastShown;

    /**
     * Holds the view only weakly, so a delayed message still queued after the view is released
     * finds null and does nothing.
     */
    public static class WeakViewHandler extends Handler {

        public WeakReference<GalleryPddVideoView> viewRef;

        public WeakViewHandler(GalleryPddVideoView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            GalleryPddVideoView videoView = this.viewRef.get();
            if (videoView == null) {
                return;
            }
            // the delayed message hides the controls again
            if (msg.what == 0) {
                // what 0 equals ON_PLAYING, the code onProgress uses both to queue and to cancel
                // this message, so this call is the timed end of the playing controls.
                videoView.onProgress(ON_PAUSE);
            }
        }
    }

    /**
     * Display states for onProgress; ON_PLAYING's value 0 also serves as the handler message code
     * for the auto-hide.
     */
    private static final int ON_PLAYING = 0;
    private static final int ON_PAUSE = 1;
    private static final int ON_COMPLETE = 2;
    private static final int ON_INIT = 3;

    public ImageView pauseButton;
    public VideoController playingController;
    public VideoController pausedController;
    public GalleryPddVideoView.WeakViewHandler uiHandler = new GalleryPddVideoView.WeakViewHandler(this);

    public GalleryPddVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, new HashMap<>());

    }

    @Override
    public void onShow() {
        // Only in playState 3 does coming back into view restore the playing controls; resetStats
        // runs in every case.
        if (playState == 3) {
            onProgress(ON_PLAYING);
        }
        resetStats();
    }

    @Override
    public void onHide() {
        // With the same playState 3 check, leaving view clears every control and shows the loading
        // indicator over slideLayout.
        if (playState == 3) {
            onProgress(ON_INIT);
            showLoading(slideLayout);
        }
    }

    @Override
    public void initSubViews() {
        // Inflating with this as root attaches the layout and returns this view, so sub, the later
        // FrameLayout cast and the findViewById calls all refer to this view.
        View sub = LayoutInflater.from(playerHolder.context).inflate(R.layout.app_video_view_gallery, this);
        playerHolder.containerView = (ViewGroup) sub.findViewById(R.id.vv_video);
        // Without a vv_video container no OuterPlayController is created and playerHolder.holder
        // keeps its previous value.
        if (playerHolder.containerView != null) {
            OuterPlayController playController = new OuterPlayController(PddActivityThread.getApplication());
            ViewGroup container = playerHolder.containerView;
            PlayerLogger.i("OutterPlayController", playController.tag, "attachContainer called");
            // The player draws into the container, and the PlayRequestHolder wraps the controller
            // for the later source reset and snapshot calls.
            playController.innerController.attachContainer(container);
            playerHolder.holder = new PlayRequestHolder(playController);
        }

        slideLayout = (FrameLayout) sub;
        thumbContainer = findViewById(R.id.fl_video_container);
        thumbView = findViewById(R.id.iv_video_thumb);
        muteIcon = findViewById(R.id.iv_video_snap);
        playIconView = findViewById(R.id.iv_video_play);
        slideLayout.setBackgroundColor(bgColor);
        pauseButton = findViewById(R.id.iv_video_pause);
        muted = false;
        playIconView.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        showLoading(slideLayout);
        // With isPrepared and isSeeking both true, setVideoPath takes its pause-and-show-thumbnail
        // branch instead of starting playback.
        isPrepared = true;
        isSeeking = true;
        usedCacheUrl = true;
        // The playing controls switch to the paused set 2000 ms after each onProgress(ON_PLAYING).
        durationShownMs = 2000L;
        thumbContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored unless the player is playing; otherwise it toggles only the
                // controls: hasStarted true goes to ON_PAUSE, false goes back to ON_PLAYING.
                if (!isPlaying()) {
                    return;
                }
                onProgress(hasStarted ? ON_PAUSE : ON_PLAYING);
            }
        });
    }

    @Override
    public Pair<String, String> getBusinessInfo() {
        return new Pair<>(BusinessIds.commentBrowserBusinessId, "*");
    }

    @Override
    public void onProgress(int state) {
        if (uiHandler != null) {
            // Each state change first cancels any pending auto-hide, so only the latest ON_PLAYING
            // has one queued.
            uiHandler.removeMessages(ON_PLAYING);
        }
        switch (state) {
            case ON_PAUSE:
                hasStarted = false;
                setViewVisible(playingController, false);
                setViewVisible(pausedController, true);
                setViewVisible(pauseButton, false);
                break;
            case ON_PLAYING:
                hasStarted = true;
                // playState 5 is set by the final branch of onPlaybackFailed, and in that state
                // the playing controller stays hidden.
                if (playState != 5) {
                    setViewVisible(playingController, true);
                }
                setViewVisible(pausedController, false);
                setViewVisible(pauseButton, true);
                // A duration of 0 or less turns the auto-hide off; at 2000 the handler calls
                // onProgress(ON_PAUSE) two seconds later.
                if (durationShownMs > 0 && uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(ON_PLAYING, durationShownMs);
                }
                break;
            // Like ON_PLAYING, but the pause button stays hidden and no auto-hide is queued;
            // pauseWithSnapshot ends in this state.
            case ON_COMPLETE:
                hasStarted = true;
                if (playState != 5) {
                    setViewVisible(playingController, true);
                }
                setViewVisible(pausedController, false);
                setViewVisible(pauseButton, false);
                break;
            case ON_INIT:
                hasStarted = false;
                setViewVisible(playingController, false);
                setViewVisible(pausedController, false);
                setViewVisible(pauseButton, false);
                break;
        }
    }


    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.iv_video_play) {
            // Only "WIFI" and "NON_NETWORK" are told apart; any other name is handled as mobile
            // data.
            String netType = CollectSkipList.getNetTypeName();
            if (netType.equals("WIFI")) {
                Logger.i("GalleryPddVideoView", "checkNetStatus: WIFI");
                // A successful start on Wi-Fi also sets the flag, so later taps on mobile data
                // skip the hint.
                if (startPlayback()) {
                    mobileToastShown = true;
                }
            } else if (netType.equals("NON_NETWORK")) {
                Logger.i("GalleryPddVideoView", "checkNetStatus: NON_NETWORK");
                // With no network a toast is shown and playback is not tried.
                Toast.makeText(getContext(), "视频播放失败，请检查网络", Toast.LENGTH_SHORT).show();
            } else {
                Logger.i("GalleryPddVideoView", "checkNetStatus: MOBILE");
                // the mobile data hint is shown until playback has started once
                if (!mobileToastShown) {
                    // After the hint, playback is still tried right away.
                    Toast.makeText(getContext(), "当前非Wi-Fi播放，请注意流量消耗", Toast.LENGTH_SHORT).show();
                    if (startPlayback()) {
                        mobileToastShown = true;
                    }
                } else if (startPlayback()) {
                    mobileToastShown = true;
                }
            }
            // The listener is told about every tap on the play icon, whether or not playback
            // started.
            if (playIconClickListener != null) {
                playIconClickListener.onPlayIconClick();
            }
        } else if (vId == R.id.iv_video_pause) {
            pauseButton.setVisibility(GONE);
            pauseWithSnapshot(true);
        }
    }


    /**
     * Returns true only when all three preconditions hold and playback was started; callers set
     * mobileToastShown only on true.
     */
    public boolean startPlayback() {
        if ((isFirstFrame) && (!TextUtils.isEmpty(videoUrl)) && (playerHolder != null)) {
            startPlayer();
            // The mute setting is applied again right after the player starts.
            setMuted(muted);
            if(playerHolder.containerView != null) {
                playerHolder.containerView.setVisibility(View.VISIBLE);
            }
            hideThumb();
            postInitView();
            playIconView.setVisibility(GONE);
            // Both controllers are created together the first time, or again if either is missing,
            // and each is attached through setMediaController before the playing state is shown.
            if (playingController == null || pausedController == null) {
                playingController = new FullMediaController(this.context);
                pausedController = new NormalMediaController(this.context);
                setMediaController(playingController);
                setMediaController(pausedController);
                onProgress(ON_PLAYING);
            } else {
                onProgress(ON_PLAYING);
            }

            // Black backs the video while it plays; the failure branch sets transparent instead.
            this.slideLayout.setBackgroundColor(Color.BLACK);
            return true;
        } else {
            Toast.makeText(getContext(), "视频暂时无法播放", Toast.LENGTH_SHORT).show();
            if (slideLayout != null) {
                slideLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            Logger.i("GalleryPddVideoView", "video error >>> videoPrepared: " + isFirstFrame + " url: " + getPlayingUrl() + " videoCoreManager: " + playerHolder);
            return false;
        }
    }

    @Override
    public void setMediaController(VideoController controller) {
        if (controller == null) {
            return;
        }
        // The controller is wired up only when a playerHolder and its container exist; otherwise
        // nothing is attached.
        if (playerHolder != null) {
            controller.setPlayer(this);
            View anchorContainer = playerHolder.containerView;
            if (anchorContainer != null) {
                // The controller is anchored to the container's parent when that is a View, else
                // to this view.
                View anchorView = anchorContainer.getParent() instanceof View ? (View) anchorContainer.getParent() : this;

                controller.attachTo(anchorView);
                // It is enabled only if a player exists, and it starts hidden until onProgress
                // shows it.
                controller.setEnabled(hasPlayer());
                controller.hide();
            }
        }
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        // isFirstFrame is set to true here, the flag startPlayback and pauseWithSnapshot both
        // require.
        this.playState = 2;
        this.isFirstFrame = true;
        this.pathSet = false;
        resetStats();
        if (isPrepared) {
            Logger.i("GalleryPddVideoView", "prepareToPlay");
            // With isSeeking false the new path plays at once; otherwise playback is paused, the
            // thumbnail shown and the controls reset.
            if (!isSeeking) {
                startPlayback();
            } else {
                pausePlayback(true);
                showThumb(thumbUrl);
                postInitView();
            }
        }
    }

    public void onPlaybackFailed() {
        Logger.i("GalleryPddVideoView", "failBack url： " + getPlayingUrl());
        // The first failure marks usedOriginUrl and retries; a later failure falls to the error
        // branch below.
        if (!usedOriginUrl) {
            usedOriginUrl = true;
            if (playerHolder != null) {
                String playingUrl = getPlayingUrl();
                // The holder is given the current playing URL again if it exists; isFirstFrame is
                // then cleared, so startPlayback refuses until it is set again.
                Optional.ofNullable(playerHolder.holder).ifPresent(new SetSourceIfPresentConsumer(playingUrl));
                isFirstFrame = false;
                pathSet = false;
                if (pausedController != null) {
                    pausedController.hide();
                }

                if (playingController != null) {
                    playingController.hide();
                }

                Logger.i("GalleryPddVideoView", "failBack retry >>> url:[%s]", new Object[]{this.getPlayingUrl()});
                return;
            }

            // With no playerHolder, this call sees usedOriginUrl already true and runs the error
            // branch once before the log line.
            onPlaybackFailed();
            Logger.i("GalleryPddVideoView", "failBack error >>>");
        } else {
            // Final failure: the view shows the thumbnail with no controls, and usedOriginUrl is
            // reset so a later failure gets one retry again.
            Toast.makeText(this.getContext(), "视频加载失败，请检查网络重试", Toast.LENGTH_SHORT).show();
            playState = 5;
            pauseFlag = 2;
            showThumb(thumbUrl);
            postInitView();
            onProgress(ON_INIT);
            resetStats();
            isFirstFrame = false;
            pathSet = false;
            usedOriginUrl = false;
        }
    }

    /** Cancels the pending auto-hide of the playing controls. */
    public void stopProgressUpdate() {
        if (uiHandler != null) {
            uiHandler.removeMessages(ON_PLAYING);
        }
    }

    /** The video played to its end. */
    public void notifyCompletion() {
        isCompleted = true;
    }

    public void pauseWithSnapshot(boolean remove) {
        // Uses the same preconditions as startPlayback and changes nothing if one of them fails.
        if (!isFirstFrame || TextUtils.isEmpty(videoUrl) || playerHolder == null) {
            return;
        }
        pausePlayback(remove);
        playIconView.setVisibility(View.VISIBLE);
        // 暂停后生成缩略图补帧

        if (isFirstFrame && playerHolder != null && !playerHolder.isPlaying() && (thumbBitmap == null
                || thumbBitmap.isRecycled())) {
            // A snapshot is taken only when the player has stopped and no usable bitmap is cached;
            // a recycled bitmap counts as missing, and a missing holder yields null.
            try {
                thumbBitmap = Optional.ofNullable(playerHolder.holder)
                        .map(PlayerStateFunction.INSTANCE)
                        .orElse(null);
                if (muteIcon != null) {
                    muteIcon.setImageBitmap(thumbBitmap);
                }
            } catch (Exception t) {
                // A snapshot error is only logged; the rest of the pause still runs.
                Logger.i("AbstractPddVideoView", "createSnapFailed: " + t.getMessage());
            }
        }

        hideThumb();
        resetStats();
        // The playing controller is shown, without the pause button and without a queued
        // auto-hide.
        onProgress(ON_COMPLETE);
    }
}
