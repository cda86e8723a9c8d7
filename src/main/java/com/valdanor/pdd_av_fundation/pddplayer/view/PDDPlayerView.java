/*
 * A FrameLayout that hosts a swappable render view (texture- or surface-backed) and drives a
 * PlayerManager through prepare, start and pause, acting as that player's event listener. Data
 * flows from setVideoURI or setVideoPath into prepare, which only builds a player once both a uri
 * and a surface holder exist, so whichever of those two arrives last triggers preparation. Player
 * callbacks (onPrepared, onVideoSizeChanged, onInfo) feed video size, layout size and rotation
 * back into the render view. An int bit mask in flags holds options shared across methods: bit 1
 * autoplay, bit 4 mute, bit 8 texture clipping.
 */
package com.valdanor.pdd_av_fundation.pddplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.valdanor.pdd_av_fundation.pddplayer.render.SurfaceRenderView;
import com.valdanor.pdd_av_fundation.pddplayer.render.TextureRenderView;

import modules.common.basic.utils.extensions.helpers.CoroutineUtils;
import modules.common.player.core.flag.FlagCallback;
import modules.common.player.core.listener.ListenerAdapter;
import modules.common.player.core.listener.PlayerEventListener;
import modules.common.player.core.manager.DefaultPlayerManager;
import modules.common.player.core.manager.PlayerManager;
import modules.common.player.core.protocol.PlayerProtocol;
import modules.common.player.core.render.IRenderView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PDDPlayerView extends FrameLayout implements PlayerEventListener {
    public static final String TAG = PDDPlayerView.class.getSimpleName();

    /**
     * Current source; prepare does nothing while this is null.
     */
    public Uri uri;
    public int flags;
    /**
     * Passed to setDataSource; both setVideoURI and setVideoPath reset it to null, so entries put
     * here before those calls are dropped.
     */
    public Map<String, String> headers = new HashMap<>();

    public PlayerManager mediaPlayer;
    /**
     * Callbacks keyed by a flag mask; clearFlags answers matching ones with 0 and removes them,
     * and the concurrent map lets it remove entries while iterating.
     */
    public Map<Integer, FlagCallback> pendingCallbacks = new ConcurrentHashMap<>();

    public PlayerProtocol protocol;
    /**
     * Holds the application context, used for the audio service and player init.
     */
    public Context context;

    public IRenderView renderView;
    /**
     * Non-null only between onSurfaceCreated and onSurfaceDestroyed of the current render view.
     */
    public IRenderView.ISurfaceHolder surfaceHolder;

    public int videoWidth;
    public int videoHeight;
    /**
     * Written by onSurfaceChanged and compared with the video size in onPrepared to decide whether
     * autoplay may start.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    public int videoRotation;
    public int renderType;
    /**
     * Layout size reported by the player in onVideoSizeChanged and passed to the render view in
     * onPrepared.
     */
    public int layoutWidth;
    public int layoutHeight;

    public IRenderView.IRenderCallback renderCallback = new IRenderView.IRenderCallback() {
        @Override
        public void onSurfaceCreated(@NonNull IRenderView.ISurfaceHolder sh, int width, int height) {
            CoroutineUtils.logVerbose(TAG, "onSurfaceCreated");
            // Callbacks from a render view that has since been replaced are ignored, so a stale
            // surface cannot overwrite the current holder.
            if (sh.getRenderView() != renderView) {
                CoroutineUtils.logError(TAG, "onSurfaceCreated: unmatched render callback\n");
                return;
            }

            surfaceHolder = sh;
            // With no player or no data source yet, the new surface may be the last missing piece
            // for prepare; otherwise the existing player is just rebound to it.
            if (mediaPlayer == null || mediaPlayer.getDataSource() == null) {
                prepare();
            } else if (mediaPlayer != null) {
                sh.bindToPlayer(mediaPlayer);
            }
        }

        @Override
        public void onSurfaceChanged(@NonNull IRenderView.ISurfaceHolder sh, int format, int width, int height) {
            CoroutineUtils.logVerbose(TAG, "onSurfaceChanged");
            if (sh.getRenderView() != renderView) {
                CoroutineUtils.logError(TAG, "onSurfaceChanged: unmatched render callback\n");
                return;
            }

            surfaceWidth = width;
            surfaceHeight = height;
        }

        @Override
        public void onSurfaceDestroyed(@NonNull IRenderView.ISurfaceHolder sh) {
            CoroutineUtils.logVerbose(TAG, "onSurfaceDestroyed");
            if (sh.getRenderView() != renderView) {
                CoroutineUtils.logError(TAG, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }

            // Releasing the holder and clearing the display keeps the player from drawing into a
            // destroyed surface; a later onSurfaceCreated rebinds it.
            surfaceHolder.release();
            surfaceHolder = null;

            if (mediaPlayer != null) {
                mediaPlayer.clearDisplay();
            }
        }
    };

    public ListenerAdapter listenerAdapter;
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = null;

    public PDDPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDDPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context.getApplicationContext();

        // Focus is needed so onKeyDown receives media keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * 设置静音
     */
    public void setMuted(boolean mute) {
        if (mute) {
            flags |= 4;
        } else {
            clearFlags(4);
        }
        // Applies the new mute state at once if a player exists; otherwise start applies bit 4
        // when playback begins.
        if (mediaPlayer != null) {
            if ((flags & 4) == 4)
                mediaPlayer.setVolume(0, 0);
            else
                mediaPlayer.setVolume(1, 1);
        }
    }

    public void setListenerAdapter(ListenerAdapter adapter) {
        listenerAdapter = adapter;
    }

    /**
     * 设置是否自动开始播放
     */
    public void setAutoPlay(boolean autoPlay) {
        if (autoPlay) {
            flags |= 1;
        } else {
            clearFlags(1);
        }
    }

    /**
     * Applying the same type twice is a no-op only while a render view exists; after
     * setRenderView(null) the same type rebuilds the view.
     */
    public void setRenderType(int type) {
        // Same type with a render view already set means no change; rebuilding would drop the
        // current surface and interrupt playback. Any type other than 1 gets a TextureRenderView;
        // 1 gets a SurfaceRenderView.
        if (renderType == type && renderView != null) {
            return;
        }

        //复位RenderView
        setRenderView(null);

        if (type != 1) {
            TextureRenderView textureView = new TextureRenderView(getContext());
            textureView.setAspectRatio(1);
            setRenderView(textureView);
        } else {
            SurfaceRenderView surfaceRenderView = new SurfaceRenderView(getContext());
            surfaceRenderView.setAspectRatio(1);
            setRenderView(surfaceRenderView);
        }

        // Stored last so the early return above matches on the next call.
        renderType = type;
    }

    public PlayerManager getManager() {
        return mediaPlayer;
    }

    public void setManager(PlayerManager manager) {
        // Stores the manager directly without registering this view as its listener; prepare
        // releases and replaces it the next time it runs with a uri and a surface.
        mediaPlayer = manager;
    }

    /**
     * 设置渲染视图
     */
    public void setRenderView(IRenderView v) {
        CoroutineUtils.logVerbose(TAG, "setRenderView");

        // 移除RenderView
        if (renderView != null) {
            CoroutineUtils.logVerbose(TAG, "mRenderView != null");
            // The display is cleared before the old view is detached, so the player stops
            // targeting its surface before that surface goes away.
            if (mediaPlayer != null) {
                mediaPlayer.clearDisplay();
            }

            View renderUIView = renderView.getView();
            renderView.removeRenderCallback(renderCallback);
            renderView = null;
            removeView(renderUIView);
        }

        if (v == null) {
            CoroutineUtils.logVerbose(TAG, "renderView == NULL");

            return;
        }

        renderView = v;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        // Added full-size and centered; the callback is registered after adding so surface events
        // for the new view pass the identity check in renderCallback.
        addView(v.getView(), lp);
        renderView.addRenderCallback(renderCallback);
        // Reapplies the last known rotation so a replaced view keeps the orientation reported by
        // onInfo.
        renderView.setVideoRotation(videoRotation);
    }

    /**
     * 设置视频path资源(Uri)
     */
    public void setVideoPath(String path) {
        // An empty or null path clears the source; prepare then returns at its uri check, so an
        // existing player is left as it is rather than released.
        if (TextUtils.isEmpty(path))
        {
            uri = null;
            headers = null;
            prepare();
            requestLayout();
            invalidate();
        } else {
            setVideoURI(Uri.parse(path));
        }
    }

    /**
     * 设置视频URI资源(Uri)
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        this.headers = null;
        prepare();
        requestLayout();
        invalidate();
    }

    /**
     * 准备资源播放
     */
    public void prepare() {
        CoroutineUtils.logVerbose(TAG, "prepare");

        // Both a uri and a surface are required; whichever of setVideoURI or onSurfaceCreated
        // comes second performs the actual prepare.
        if (uri == null || surfaceHolder == null) {
            CoroutineUtils.logVerbose(TAG, "prepare mUri == null || mSurfaceHolder == null");

            return;
        }

        // Any previous player is reset and released before a new one is built, so two players
        // never share the surface.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // 清除surface
            if (surfaceHolder != null) {
                surfaceHolder.release();
            }
        }

        // handing audio focus
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Any focus held for the old source is given up; start requests it again.
            am.abandonAudioFocus(audioFocusListener);
        }

        try {
            if (mediaPlayer == null) {
                mediaPlayer = getDefaultPlayerManager();
            }

            mediaPlayer.setDataSource(context, uri, headers);

            // 绑定surface
            if (mediaPlayer != null) {
                // surfaceHolder cannot be null here because of the early return, so the bind
                // branch is the one that runs.
                if (surfaceHolder == null) {
                    mediaPlayer.setDisplay(null);
                } else {
                    surfaceHolder.bindToPlayer(mediaPlayer);
                }
            }
            // Preparation is asynchronous; the result arrives in onPrepared, which decides whether
            // to start.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException ex) {
            CoroutineUtils.logError(TAG, "Unable to open content: " + uri + " exception is " + ex);
            // Routed to onError, which only logs and reports the error as handled.
            onError(1, 0);
        }
    }

    /**
     * 设置 OnAudioFocusChangeListener
     */
    public void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
        this.audioFocusListener = listener;
    }

    public void setProtocol(PlayerProtocol p) {
        protocol = p;
    }

    /**
     * 获取视频总时长
     */
    public long getDuration() {
        // Returns 0 when no player exists.
        return (mediaPlayer != null) ? mediaPlayer.getDuration() : 0;
    }

    /**
     * 播放
     */
    public void start() {
        // Does nothing while already playing or before a player exists; mute is reapplied because
        // a freshly prepared player starts with default volume.
        if (!isPlaying()) {
            if (mediaPlayer != null) {
                if ((flags & 4) == 4 && mediaPlayer != null) {
                    mediaPlayer.setVolume(0, 0);
                }

                AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    // handing audio focus
                    am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }

                mediaPlayer.start();
            }
        }
    }

    /**
     * 判断是否正在播放
     */
    public boolean isPlaying() {
        return (mediaPlayer != null) ? mediaPlayer.isPlaying() : false;
    }

    /**
     * 清除flag
     *
     * @param f 待清除的flag
     */
    public void clearFlags(int f) {
        // 删除指定的标志位
        flags &= ~f;

        // 删除队列中的所有查询flag
        for (Integer flag : pendingCallbacks.keySet()) {
            // Matches keys whose bits are all within f: with f = 4, key 4 matches (4 & 4 == 4) but
            // key 5 does not (5 & 4 == 4, not 5).
            if ((flag & f) == flag) {
                FlagCallback flagQuery = pendingCallbacks.get(flag);
                if (flagQuery != null) {
                    flagQuery.onResult(0);
                }

                // 删除索引
                pendingCallbacks.remove(flag);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回、音量、菜单、通话等按键交给父类处理
        boolean isKeyCodeSupported =
                !(keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                        || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                        || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                        || keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_CALL
                        || keyCode == KeyEvent.KEYCODE_ENDCALL);
        if (isKeyCodeSupported) {
            // Headset hook and play/pause toggle playback; the key is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (isPlaying()) {
                    if (isPlaying()) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                    }
                } else {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!isPlaying()) {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (isPlaying()) {
                    if (isPlaying()) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                    }
                }
                return true;
            }
        }
        // Any unhandled key, including every excluded one, falls through to the framework.
        return super.onKeyDown(keyCode, event);
    }

    public long getCurrentPlaybackTime() {
        return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Builds a new DefaultPlayerManager each call; protocol must be set before prepare for it to
     * reach init.
     */
    public PlayerManager getDefaultPlayerManager() {
        DefaultPlayerManager playerBase = new DefaultPlayerManager();

        playerBase.init(context, protocol);
        // Routes player events back to this view's onPrepared, onInfo and other callbacks.
        playerBase.eventListener = this;

        return playerBase;
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public boolean onError(int what, int extra) {
        CoroutineUtils.logInfo(TAG, "Error: " + what + "," + extra);
        return true;
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onPrepared() {
        CoroutineUtils.logVerbose(TAG, "onPrepared");

        // 播放
        videoWidth = getVideoWidth();
        videoHeight = getVideoHeight();

        // With known dimensions, autoplay waits until the render view needs no resize or its
        // surface already matches: video 1280x720 on a 1280x720 surface starts; on a 1920x1080
        // surface it does not if the view must wait. Without a render view nothing starts.
        if (videoWidth != 0 && videoHeight != 0) {
            if (renderView != null) {
                renderView.setVideoSize(videoWidth, videoHeight);
                renderView.setLayoutSize(layoutWidth, layoutHeight);
                if ((!renderView.shouldWaitForResize() || (surfaceWidth == videoWidth && surfaceHeight == videoHeight))
                        && (flags & 1) == 1) {
                    start();
                }
            }
        } else {
            // Zero width or height, such as audio-only content, starts on the autoplay bit alone.
            if ((flags & 1) == 1) {
                start();
            }
        }
    }

    @Override
    public void onPositionChanged(long duration) {
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // Code 10001 is taken as a rotation change, with the rotation carried in extra and stored
        // for later render views and snapshots.
        if (what == 10001) {
            videoRotation = extra;
            CoroutineUtils.logInfo(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + videoRotation);
            if (renderView != null) {
                renderView.setVideoRotation(extra);
            }
        }

        // Every info event is reported as handled.
        return true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int layoutW, int layoutH) {
        // Layout size is saved before the zero check so onPrepared always sees the latest value.
        layoutWidth = layoutW;
        layoutHeight = layoutH;

        if (width == 0 || height == 0) {
            return;
        }

        if (renderView != null) {
            if (renderView instanceof TextureRenderView) {
                ((TextureRenderView) renderView).setClipTextureView((flags & 8) == 8);
            }
            renderView.updateVideoLayout(width, height, layoutW, layoutH);
        }
        requestLayout();
    }

    public int getVideoWidth() {
        return (mediaPlayer != null) ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return (mediaPlayer != null) ? mediaPlayer.getVideoHeight() : 0;
    }

    /**
     * 获取当前视频帧(Bitmap)
     */
    public Bitmap getSnapshot() {
        int rotation = videoRotation;
        // The frame from the render view is rotated by the stored rotation so the snapshot matches
        // what is shown.
        Bitmap bmp = renderView.getSnapshot();
        Matrix m = new Matrix();
        m.setRotate(rotation);
        Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        // The unrotated frame is recycled only when createBitmap returned a different bitmap; if
        // it returned the source itself, that bitmap is the result and must stay alive.
        if (rotatedBmp != bmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
        return rotatedBmp;
    }
}
