/*
 * Lets a TextureView act as a video render target, passing player calls to the ViewStateHandler in
 * controller the same way the SurfaceView variant does. Size, aspect and rotation values go into
 * displayParams, and each write is followed by syncDisplayParams. SurfaceTexture callbacks toggle
 * the handler's surfaceCreated flag and render notification and drive the renderer and listener.
 * The view is non-opaque, its native window is the SurfaceTexture, and renderFrame can capture a
 * bitmap straight from the view. That direct capture is used when a flag read from
 * InnerPlayerGreyUtil is on.
 */
package com.valdanor.pdd_av_fundation.pddplayer.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.util.StringHelper;
import media.player.render.BitmapCallback;
import media.player.render.RenderView;
import media.player.render.gl.RenderCallback;
import app.texture.RenderRequest;
import app.video.render.state.RenderTarget;
import app.video.render.state.ViewListener;
import app.video.render.state.ViewStateHandler;
import app.video.render.state.ViewStateMarker;

import java.lang.ref.WeakReference;

public class GLRenderTextureView extends TextureView implements
        TextureView.SurfaceTextureListener, RenderTarget, RenderView {

    public String logTag = "" + hashCode();
    public final WeakReference<RenderTarget> selfRef = new WeakReference<>(this);
    public ViewStateMarker controller;

    /**
     * Read once when each instance is created; later changes to the source value do not affect a
     * view that already exists.
     */
    public boolean snapshotUpdateEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_texture_snapshot_update_6380", false);

    public GLRenderTextureView(Context context) {
        super(context);
        initialize();
    }

    public GLRenderTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GLRenderTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Registers this for the SurfaceTexture callbacks below. Unlike the SurfaceView variant,
     * setOpaque(false) lets the content behind the view show through.
     */
    public final void initialize() {
        super.setSurfaceTextureListener(this);
        controller = new ViewStateHandler();
        setOpaque(false);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setMuted(boolean muted) {
        ((ViewStateHandler) controller).setFirstFrameDecoded(this, muted);
    }

    @Override
    public void setSize(int width, int height) {
        PlayerLogger.i("GLRenderTextureView", logTag, StringHelper.concatMixed("onVideoSizeChanged ", width, ":", height));
        ViewStateHandler stateHandler = (ViewStateHandler) controller;
        RenderRequest displayParams = stateHandler.displayParams;
        displayParams.videoWidth = width;
        displayParams.videoHeight = height;
        stateHandler.syncDisplayParams();
    }

    @Override
    public void setDataSource(String url) {
        logTag = StringHelper.joinTwo(url, "@").append(hashCode()).toString();
    }

    @Override
    public void release() {
        ((ViewStateHandler) controller).cleanDisplay();
    }

    @Override
    public void finalize() throws Throwable {
        PlayerLogger.i("GLRenderTextureView", logTag, "finalize");
        super.finalize();
    }

    @Override
    @UiThread
    public void attachRenderer(RenderCallback renderer) {
        PlayerLogger.i("GLRenderTextureView", logTag, "attachGLThread");
        ((ViewStateHandler) controller).attachRenderThread(renderer, selfRef);
    }

    @Override
    public Object getNativeWindow() {
        // TextureView returns null here until onSurfaceTextureAvailable has fired, so callers must
        // allow for a null window.
        return getSurfaceTexture();
    }

    @Override
    public void renderFrame(@NonNull BitmapCallback callback, int captureType) {
        // With the flag on, the bitmap is taken synchronously from this view and callback gets it
        // at once; otherwise the handler captures it.
        if (snapshotUpdateEnabled) {
            // Works out a bitmap size that has the view's height-to-width ratio while keeping one
            // video dimension. Take 1280x720 video in a 1080x1920 view: videoRatio 0.5625,
            // textureRatio 1.7778, renderRatio 3.16. With rotation 0, the height becomes
            // 720*3.16=2275, giving 1280x2275. With rotation 1, the width becomes 1280/3.16=405,
            // giving 405x720. So rotation 0 enlarges one side and rotation 1 shrinks one.
            float videoRatio;
            RenderRequest request = ((ViewStateHandler)controller).displayParams;
            // Without a usable ratio the snapshot falls back to the video size
            int surfaceWidth = request.videoWidth;
            int surfaceHeight = request.videoHeight;
            if (request.videoWidth > 0) {
                videoRatio = request.videoHeight / (1.0f * request.videoWidth);
            } else {
                videoRatio = 1.0f;
            }

            // If the view has zero width, renderRatio becomes 0. Rotation 0 then keeps the video
            // size, because the renderRatio > 0 guard is false.
            float textureRatio = 0.0f;
            if (super.getWidth() > 0) {
                textureRatio = super.getHeight() / (1.0f * super.getWidth());
            }
            float renderRatio = textureRatio / videoRatio;

            RenderRequest req = ((ViewStateHandler)controller).displayParams;
            // With rotation 1 and renderRatio 0, the height becomes 0. The check below then skips
            // the capture, and callback is not invoked.
            if (req.rotation == 1) {
                if (renderRatio > 1) {
                    surfaceWidth = (int)(req.videoWidth / renderRatio);
                } else {
                    surfaceHeight = (int)(req.videoHeight * renderRatio);
                }
            } else {
                if (renderRatio > 1) {
                    surfaceHeight = (int)(req.videoHeight * renderRatio);
                } else if (renderRatio > 0) {
                    surfaceWidth = (int)(req.videoWidth / renderRatio);
                }
            }

            // A video width or height of 0 also fails this check, so callback only gets a bitmap
            // when both sides are positive.
            if (surfaceWidth > 0 && surfaceHeight > 0) {
                Bitmap bitmap = super.getBitmap(surfaceWidth, surfaceHeight);
                callback.onFrame(bitmap);
            }
        } else
            ((ViewStateHandler) controller).setRenderTarget(callback, captureType);
    }

    @Override
    public void clearSurface() {
        PlayerLogger.i("GLRenderTextureView", logTag, "detachGLThread");
        ViewStateHandler stateHandler = (ViewStateHandler) controller;
        PlayerLogger.i("ViewStateHandler", stateHandler.tag, "detachGLThread");
        stateHandler.renderer = null;
    }

    @Override
    public Bitmap getSnapshot() {
        return ((ViewStateHandler) controller).snapshot();
    }

    @Override
    public void onAttachedToWindow() {
        PlayerLogger.i("GLRenderTextureView", logTag, "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        PlayerLogger.i("GLRenderTextureView", logTag, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * Unlike the SurfaceView variant, the renderer also gets the size here, because the first
     * texture size arrives only with this callback. The listener is told only when a renderer is
     * attached.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        PlayerLogger.i("GLRenderTextureView", logTag, "onSurfaceTextureAvailable " + surface + "|" + width + "|" + height);
        ((ViewStateHandler) controller).surfaceCreated.set(true);
        ((ViewStateHandler) controller).setNeedRenderNotify(this,true);
        RenderCallback renderer = ((ViewStateHandler) controller).renderer;
        if (renderer != null) {
            renderer.onRelease();
            renderer.setSize(width, height);
            ViewListener listener = ((ViewStateHandler) controller).getListener();
            if (listener != null) {
                listener.onSurfaceCreated(this);
            }
        }
    }

    /**
     * super runs first, then the view size is stored apart from the video size set in setSize.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        PlayerLogger.i("GLRenderTextureView", logTag, StringHelper.concatMixed("onSizeChanged = ", w, "|", h));
        ViewStateHandler stateHandler = (ViewStateHandler) controller;
        RenderRequest displayParams = stateHandler.displayParams;
        displayParams.viewWidth = w;
        displayParams.viewHeight = h;
        stateHandler.syncDisplayParams();
    }

    /**
     * Passes later buffer size changes to the renderer; it does nothing while no renderer is
     * attached.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        PlayerLogger.i("GLRenderTextureView", logTag, "onSurfaceTextureSizeChanged " + surface + "|" + width + "|" + height);
        RenderCallback renderer = ((ViewStateHandler) controller).renderer;
        if (renderer != null) {
            renderer.setSize(width, height);
        }
    }

    /**
     * Returning true tells TextureView to release the SurfaceTexture itself once this returns. The
     * listener is told even when no renderer is attached.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        PlayerLogger.i("GLRenderTextureView", logTag, "onSurfaceTextureDestroyed " + surface);
        ((ViewStateHandler) controller).setNeedRenderNotify(this,false);
        ((ViewStateHandler) controller).surfaceCreated.set(false);
        RenderCallback renderer = ((ViewStateHandler) controller).renderer;
        if (renderer != null) {
            renderer.onStart();
        }
        ViewListener listener = ((ViewStateHandler) controller).getListener();
        if (listener != null) {
            listener.onSurfaceDestroyed(this);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Unused
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        StringHelper.logPlayerInfo("setAspectRatio ", aspectRatio, "GLRenderTextureView", logTag);
        ViewStateHandler stateHandler = (ViewStateHandler) controller;
        // Only the value 1 gives rotation 1. That rotation decides whether renderFrame shrinks or
        // enlarges a snapshot side.
        if (aspectRatio != 1) {
            stateHandler.displayParams.rotation = 0;
        } else {
            stateHandler.displayParams.rotation = 1;
        }
        stateHandler.syncDisplayParams();
    }

    @Override
    public void setVideoRotation(int rotation) {
        StringHelper.logPlayerInfo("setVideoRotation ", rotation, "GLRenderTextureView", logTag);
        ViewStateHandler stateHandler = (ViewStateHandler) controller;
        // The rotation value is stored unchanged as displayParams.scaleMode.
        stateHandler.displayParams.scaleMode = rotation;
        stateHandler.syncDisplayParams();
    }

    @Override
    public void setVideoDisplayedListener(ViewListener listener) {
        // Held weakly, so a listener with no other strong reference may be collected and stop
        // getting callbacks.
        ViewStateHandler stateHandler = (ViewStateHandler) controller;
        stateHandler.listener = new WeakReference<>(listener);
    }
}
