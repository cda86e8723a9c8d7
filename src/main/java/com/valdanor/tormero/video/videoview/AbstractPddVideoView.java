/*
 * Base for a video view that drives a player held in a PlayerContainer. The constructor creates
 * the container, reads display and playback options from a config map, lets the subclass build its
 * views through initSubViews, and then configures the player and binds this view to it. Player
 * commands (start, pause, release, source, mute, fill mode, scene tag) are sent as consumers
 * applied to playerHolder.holder, and only when that holder is non-null. Playback state lives in
 * public fields: playState gates hasPlayer, and pauseFlag records why playback last paused.
 * Thumbnails load with Glide, and onShow/onHide add and remove the view in ListenerRegistry.
 */
package com.valdanor.tormero.video.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valdanor.core.log.Logger;
import com.valdanor.tormero.ui_controller.loading.LoadingType;
import com.valdanor.pinduoduo.arch.foundation.util.Optional;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;

import app.loading.LoadingConfig;
import app.loading.LoadingViewHolder;
import app.video.api.VideoController;
import app.video.api.LifecycleCallback;
import app.video.api.ListenerRegistry;
import app.video.api.VisibilityListener;
import gallery.playcontrol.BindListenerConsumer;
import gallery.playcontrol.PausePlayerConsumer;
import gallery.playcontrol.PlayRequestHolder;
import gallery.playcontrol.ReleasePlayerConsumer;
import gallery.playcontrol.PlayerContainer;
import gallery.playcontrol.SetFillModeConsumer;
import gallery.playcontrol.SetSourceConsumer;
import gallery.playcontrol.SetSceneTagConsumer;
import gallery.playcontrol.StartPlayerConsumer;
import gallery.playcontrol.ToggleModeConsumer;
import gallery.render.ClearBitmapTask;
import gallery.render.PlaybackHandlerCallback;
import gallery.config.PlayConfigHolder;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPddVideoView extends FrameLayout implements View.OnClickListener,
        LifecycleCallback, VisibilityListener {
    private static final String TAG = "AbstractPddVideoView";

    private static final String BG_COLOR = "bg_color";

    private static final String DURATION_SHOW = "duration_view_shown";

    private static final String MUTE_DEFAULT = "mute";

    private static final String ADD_CLOSE = "has_close_button";

    private static final String TOP_DISTANCE = "close_button_offset_top";

    private static final String RIGHT_DISTANCE = "close_button_offset_right";

    private static final String TRANSLATION_Y = "video_translation_y";

    private static final String ICON_OFFSET = "play_icon_offset";

    /**
     * Suffix that setVideoUrl appends to build scaledVideoUrl.
     */
    private static final String CACHE_URL = ".f30.mp4";

    public boolean usedCacheUrl = true;

    /**
     * When true, getPlayingUrl returns videoUrl as given; when false, it returns the suffixed
     * scaledVideoUrl.
     */
    public boolean usedOriginUrl = false;

    @NonNull
    public Context context;

    @NonNull
    public PlayConfigHolder videoStats = new PlayConfigHolder();

    @Nullable
    public FrameLayout slideLayout;

    @Nullable
    public PlayerContainer playerHolder;

    public int bgColor = 0;

    public boolean hasStarted = false;

    public boolean isCompleted;

    /**
     * Starts false, but initVideoConfig replaces it, using true when the config has no mute entry.
     * setMuted updates it only while playerHolder exists.
     */
    public boolean muted = false;

    public int bufferPercent;

    public boolean isFirstFrame;

    public boolean isPrepared;

    public boolean pathSet;

    /**
     * Grows by a positive play_icon_offset value in initVideoConfig; a zero, negative or missing
     * value leaves it at 0.
     */
    public int playIconOffset = 0;

    public long durationShownMs = 0;

    @Nullable
    public String videoUrl;

    public int videoTranslationY = 0;

    @Nullable
    public String scaledVideoUrl;

    @Nullable
    public String thumbUrl;

    public boolean thumbLoaded;

    @Nullable
    public VideoController mediaController;

    /**
     * -1 means no player as far as hasPlayer is concerned; startPlayer sets 3 and pausePlayback
     * sets 4.
     */
    public int playState = -1;

    /**
     * 0 after startPlayer, 1 after a manual pause, and 2 after an automatic pause or before
     * anything has played.
     */
    public int pauseFlag = 2;

    @Nullable
    public Bitmap thumbBitmap;

    @Nullable
    public FrameLayout thumbContainer;

    @Nullable
    public ImageView thumbView;

    @Nullable
    public ImageView playIconView;

    @Nullable
    public ImageView muteIcon;

    @Nullable
    public OnPlayIconClickListener playIconClickListener;

    public boolean isSeeking;

    /**
     * Field initialisers run before the constructor body, so this exists before initVideoConfig
     * may hand it to the Mall scheduler.
     */
    public ThreadHandler.MessageListener dispatchCallback = new PlaybackHandlerCallback(this);

    public interface OnPlayIconClickListener {
        void onPlayIconClick();
    }

    private void initBusinessInfo() {
        Logger.i(TAG, "[initBusinessInfo]");
    }

    private void initVideoView(@NonNull Context context) {
        Logger.i(TAG, "[initVideoView]");
        this.context = context;
        playerHolder = new PlayerContainer(context);
    }

    /**
     * Posts a ClearBitmapTask for this view to the Mall business handler, so it runs later on that
     * handler rather than inside this call.
     */
    public void postInitView() {
        ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(ThreadBiz.Mall).handler.post(
                new ClearBitmapTask(this));
    }

    /**
     * Called from the constructor through initVideoConfig, so a subclass's own field initialisers
     * have not run yet when it executes.
     */
    public abstract void initSubViews();

    private void initVideoConfig(@Nullable Map<String, Object> configMap) {
        Logger.i(TAG, "[initVideoConfig]");
        Map<String, Object> localConfigMap;

        // A null map is replaced by an empty one, so every option below falls back to its default.
        if (configMap == null) {
            localConfigMap = new HashMap<>(1);
        } else {
            localConfigMap = configMap;
        }

        Object bgColorValue = localConfigMap.get(BG_COLOR);
        // Each value is cast to its expected type, so an entry stored as another type (for example
        // a Long where an Integer is read) throws ClassCastException during construction.
        bgColor = (Integer) (bgColorValue == null ? 0 : bgColorValue);
        Object durationValue = localConfigMap.get(DURATION_SHOW);
        durationShownMs = (Integer) (durationValue == null ? 0 : durationValue);
        Object muteValue = localConfigMap.get(MUTE_DEFAULT);
        muted = (Boolean) (muteValue != null ? muteValue : Boolean.TRUE);

        //true if the video should show the close button.
        Object addCloseValue = localConfigMap.get(ADD_CLOSE);
        boolean addClose = (Boolean) (addCloseValue != null ? addCloseValue : Boolean.FALSE);
        Object topDistanceValue = localConfigMap.get(TOP_DISTANCE);
        int topDistance = (Integer) (topDistanceValue == null ? 0 : topDistanceValue);
        Object rightDistanceValue = localConfigMap.get(RIGHT_DISTANCE);
        int rightDistance = (Integer) (rightDistanceValue == null ? 0 : rightDistanceValue);
        Object translationValue = localConfigMap.get(TRANSLATION_Y);
        videoTranslationY = (Integer) (translationValue == null ? 0 : translationValue);

        Object iconOffsetValue = localConfigMap.get(ICON_OFFSET);
        int shiftY = (Integer) (iconOffsetValue != null ? iconOffsetValue : 0);
        if (shiftY > 0) {
            playIconOffset += shiftY;
        }

        // A positive duration_view_shown value, such as 3000, asks the scheduler for a Mall
        // handler wired to dispatchCallback; 0 or a missing entry skips this.
        if (durationShownMs > 0) {
            ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduler
                    .createHandlerWithListener(ThreadBiz.Mall, dispatchCallback);
        }
        // initSubViews runs before the player is set up, so the subclass can't rely on fill mode,
        // the scene tag or the bound listener being in place yet.
        initSubViews();
        initPlayerAndBindListener();
    }

    /**
     * Applies fill mode first, then the scene tag from getBusinessInfo (skipped when it returns
     * null), then points playerHolder.player at this view and binds the listener. Each step is
     * skipped if playerHolder or its holder is null.
     */
    private void initPlayerAndBindListener() {
        if (playerHolder != null) {
            Optional.ofNullable(playerHolder.holder).ifPresent(SetFillModeConsumer.INSTANCE);
        }
        initBusinessInfo();
        if (playerHolder != null) {
            Pair<String, String> bizInfoPair = getBusinessInfo();
            if (null != bizInfoPair) {
                Optional.ofNullable(playerHolder.holder).ifPresent(
                        new SetSceneTagConsumer(bizInfoPair.first, bizInfoPair.second));
            }
        }
        if (playerHolder != null) {
            // Set before binding, so the container that BindListenerConsumer receives already
            // refers to this view.
            playerHolder.player = this;
            Optional.ofNullable(playerHolder.holder).ifPresent(new BindListenerConsumer(playerHolder));
        }
    }

    /**
     * Supplies the two values passed to SetSceneTagConsumer as first and second; returning null
     * means no scene tag is set.
     */
    public abstract Pair<String, String> getBusinessInfo();

    public abstract void onProgress(int pos);

    public AbstractPddVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // An empty map makes initVideoConfig use every default.
        this(context, attrs,
                new HashMap<>());
    }

    public AbstractPddVideoView(@NonNull Context context, @Nullable AttributeSet attrs,
            @Nullable Map<String, Object> configMap) {
        super(context, attrs);
        // Must run before initVideoConfig, because it creates playerHolder, which the player setup
        // at the end of initVideoConfig needs.
        initVideoView(context);
        initVideoConfig(configMap);
    }

    /** Starts playback as the view's play control does; true when it started. */
    public abstract boolean startPlayback();

    public void startPlayer() {
        Logger.i(TAG, "[start]");
        // Does nothing while hasPlayer is false, which includes the initial playState of -1.
        // Otherwise it keeps the screen on, starts the holder's player, and records playState 3
        // and pauseFlag 0.
        if (hasPlayer()) {
            setKeepScreenOn(true);
            if (playerHolder != null) {
                Optional.ofNullable(playerHolder.holder).ifPresent(StartPlayerConsumer.INSTANCE);
            }
            playState = 3;
            pauseFlag = 0;
        }
    }

    /** Releases the view's player. */
    public void release() {
        Logger.i(TAG, "[release]");
        if (playerHolder != null) {
            Optional.ofNullable(playerHolder.holder).ifPresent(ReleasePlayerConsumer.INSTANCE);
        }
    }

    public void pausePlayback(boolean isAuto) {
        Logger.i(TAG, "[pause]");
        // Mirrors startPlayer: it lets the screen turn off, pauses the holder's player, records
        // playState 4, and sets pauseFlag to 2 for an automatic pause or 1 for a manual one.
        if (hasPlayer()) {
            setKeepScreenOn(false);
            if (playerHolder != null) {
                Optional.ofNullable(playerHolder.holder).ifPresent(PausePlayerConsumer.INSTANCE);
            }
            playState = 4;
            pauseFlag = isAuto ? 2 : 1;
        }
    }

    public void showThumb(@Nullable String thumb) {
        // Loads only when no thumbnail has loaded yet, the URL is non-empty, thumbView exists and
        // isContextAlive holds. If any check fails, an existing thumbView is just made visible.
        if (isContextAlive(context) && thumbView != null && !thumbLoaded && !TextUtils.isEmpty(thumb)) {
            final RequestListener<Drawable> drawableRequestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                        Target<Drawable> target, boolean isFirstResource) {
                    Logger.i(TAG,
                            "showThumbImageView Exception :" + e.getMessage());
                    // A failed load clears thumbLoaded, so a later showThumb call tries again.
                    thumbLoaded = false;
                    if (thumbView != null) {
                        thumbView.setVisibility(View.INVISIBLE);
                    }
                    // Returning false leaves Glide's own failure handling in place.
                    return false;
                }

                @Override
                public boolean onResourceReady(
                        Drawable resource, Object model,
                        Target<Drawable> target, DataSource dataSource,
                        boolean isFirstResource) {
                    thumbLoaded = true;

                    if (thumbView != null) {
                        // If playback began while the image was loading, the thumbnail stays
                        // hidden so it doesn't cover the video.
                        if (isPlaying()) {
                            thumbView.setVisibility(View.INVISIBLE);
                        } else {
                            thumbView.setVisibility(View.VISIBLE);
                        }
                    }
                    return false;
                }

            };

            Glide.with(context).load(thumb).listener(drawableRequestListener).into(thumbView);
        } else if (thumbView != null) {
            thumbView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading(View view) {
        // Needs videoStats.config. It builds a loading config with the given view's context, no
        // text and the BLACK type, and shows it through that holder.
        if ((videoStats.config != null) && view != null) {
            Context context = view.getContext();
            if (context != null) {
                LoadingViewHolder loadingViewHolder = videoStats.config;
                LoadingConfig.Builder builder = new LoadingConfig.Builder();
                builder.context = context;
                builder.text = "";
                builder.type = LoadingType.BLACK;
                loadingViewHolder.showFromConfig(builder.build());
            }
        }
    }

    public void hideThumb() {
        if (thumbView != null && thumbView.getVisibility() == VISIBLE) {
            thumbView.setVisibility(INVISIBLE);
        }
    }

    public void seekTo(int targetPos) {
        if (playerHolder != null) {
            if (hasPlayer()) {
                // Seeks only when hasPlayer is true and the holder exists; the position goes to
                // the player unchanged.
                PlayRequestHolder session = playerHolder.holder;
                if (session != null) {
                    session.player.seekTo(targetPos);
                }
            }
        }
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 without a container; otherwise it returns the last stored bufferPercent.
        if (playerHolder == null) return 0;
        return bufferPercent;
    }

    @Override
    public int getCurrentPosition() {
        if (playerHolder == null) {
            return 0;
        }
        PlayRequestHolder session = playerHolder.holder;
        // The player's long position is narrowed to int by a plain cast; without a holder the
        // result is 0.
        return session != null ? (int) session.player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        if (playerHolder == null) {
            return 0;
        }
        PlayRequestHolder session = playerHolder.holder;
        return session != null ? (int) session.player.getDuration() : 0;
    }

    public boolean hasPlayer() {
        return playerHolder != null
                && playState != -1;
    }

    public boolean isPlaying() {
        if (hasPlayer() && playerHolder != null) {
            // Defers to the container's own playing state, but only once hasPlayer is true.
            return playerHolder.isPlaying();
        }
        return false;
    }

    public void setPauseFlag(int pauseFlag) {
        this.pauseFlag = pauseFlag;
    }

    public int getPauseFlag() {
        return this.pauseFlag;
    }

    public void setOnPlayIconClickListener(OnPlayIconClickListener callback) {
        this.playIconClickListener = callback;
    }

    public boolean isContextAlive(@NonNull Context context) {
        boolean isAlive = true;
        // Activity is checked before ContextWrapper because an Activity is itself a
        // ContextWrapper. Other wrappers are unwrapped through getBaseContext until an Activity or
        // a non-wrapper context is reached, and a context with no Activity behind it counts as
        // alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            isAlive = !activity.isDestroyed();
        } else if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            isAlive = isContextAlive(wrapper.getBaseContext());
        }

        return isAlive;
    }

    public ImageView getMuteView() {
        return null;
    }

    public ImageView getPlayIconView() {
        return playIconView;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String url) {
        videoUrl = url;

        // Builds scaledVideoUrl by appending CACHE_URL unless url already ends with it: "v/a.mp4"
        // becomes "v/a.mp4.f30.mp4", while "v/a.f30.mp4" is kept as is. An empty or null url
        // leaves the previous scaledVideoUrl in place.
        if (TextUtils.isEmpty(null)) {
            if (!TextUtils.isEmpty(url)) {
                scaledVideoUrl = url.endsWith(CACHE_URL) ? url : url + CACHE_URL;
            }
        } else {
            scaledVideoUrl = null;
        }
    }

    public String getScaledVideoUrl() {
        return scaledVideoUrl;
    }

    public String getPlayingUrl() {
        // Picks videoUrl when usedOriginUrl is set, or else scaledVideoUrl, and turns a null or
        // empty choice into "", so callers never get null.
        String originUrl = usedOriginUrl ? videoUrl : scaledVideoUrl;
        if (TextUtils.isEmpty(originUrl)){
            return "";
        }
        return originUrl;
    }

    public int getVideoTranslationY() {
        return videoTranslationY;
    }

    public void setViewVisible(Object targetView, boolean isVisible) {
        // A View becomes VISIBLE or GONE, a VideoController uses show or hide, and any other
        // object is left as it is.
        if (targetView instanceof View) {
            ((View) targetView).setVisibility(isVisible ? VISIBLE : GONE);
        } else if (targetView instanceof VideoController) {
            if (isVisible) {
                ((VideoController) targetView).show();
            } else {
                ((VideoController) targetView).hide();
            }
        }
    }

    public void setVideoPath(@Nullable String videoPath) {
        // Sets the source at most once per view. After the first call made with a container,
        // pathSet is true and later calls return early, even if the holder was null and nothing
        // was sent.
        if (this.playerHolder == null || pathSet) {
            return;
        }
        Optional.ofNullable(playerHolder.holder).ifPresent(new SetSourceConsumer(videoPath));
        pathSet = true;

        Logger.i(TAG, "setVideoPath & prepare  url:[%s]", videoPath);
    }

    public void setUsedCacheUrl(boolean usedCacheUrl) {
        this.usedCacheUrl = usedCacheUrl;
    }

    public void setUsedOriginUrl(boolean usedOriginUrl) {
        this.usedOriginUrl = usedOriginUrl;
    }

    public void setVideoSlideLayoutBg(int color) {
        if (this.slideLayout != null) {
            this.slideLayout.setBackgroundColor(color);
        }
    }

    public void setMuted(boolean muted) {
        // Without a container the call returns before muted is stored, so the field keeps its old
        // value.
        if (this.playerHolder == null) {
            return;
        }
        this.muted = muted;
        Optional.ofNullable(playerHolder.holder).ifPresent(new ToggleModeConsumer(muted));
    }

    public void setMediaController(@Nullable VideoController mediaController) {
        // Null is ignored and the current controller is kept; any other controller replaces it
        // after the old one is released.
        if (mediaController == null) {
            return;
        }
        if (this.mediaController != null) {
            this.mediaController.release();
        }
        this.mediaController = mediaController;
        if (playerHolder != null) {
            this.mediaController.setPlayer(this);
            View anchorView = playerHolder.containerView;
            if (null != anchorView) {
                // The controller attaches to the player view's parent, or to this view when that
                // parent isn't a View, and starts hidden. Without a container it is stored but not
                // linked to this player.
                View parent = anchorView.getParent() instanceof View ?
                        (View) anchorView.getParent() : this;
                this.mediaController.attachTo(parent);
                this.mediaController.hide();
            }
        }
    }

    public void setThumbUrl(@NonNull String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void resetStats() {
        // Hides the loading view that showLoading opened through videoStats.config.
        videoStats.config.hideLoading();
    }

    @Override
    public void onShow() {
        // Registers while shown and unregisters in onHide, so a show without a matching hide
        // leaves this view in ListenerRegistry.
        ListenerRegistry.register(this);
    }

    @Override
    public void onHide() {
        ListenerRegistry.unregister(this);
    }
}
