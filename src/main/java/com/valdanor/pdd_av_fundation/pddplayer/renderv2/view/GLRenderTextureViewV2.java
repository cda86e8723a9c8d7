/*
 * Adapts a TextureView-based GL render view to the VideoPlayer interface in the same way as the
 * surface-backed view: setters write the ViewStateHandler's renderState and then call
 * applyRenderState, and the other calls go to the handler. init creates the handler and registers
 * the view as its own SurfaceTextureListener. Frame requests differ when snapshotUpdateEnabled is
 * set: instead of asking the handler, bindRenderTarget reads back the view's current content at a
 * size derived from the video size, the view size and the scale mode.
 */
package com.valdanor.pdd_av_fundation.pddplayer.renderv2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_foundation.pdd_media_core.renderview.core.GLBaseTextureView;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.util.StringHelper;
import media.player.render.BitmapCallback;
import app.texture.RenderRequest;
import app.video.player.VideoPlayer;
import app.player.render.gl.VideoRenderer;
import app.player.render.view.FirstFrameDisplayListener;
import app.player.render.view.ViewStateHandler;

import java.lang.ref.WeakReference;

public class GLRenderTextureViewV2 extends GLBaseTextureView implements TextureView.SurfaceTextureListener, VideoPlayer {

    /**
     * Set once at construction from InnerPlayerGreyUtil with false as the default; when false,
     * bindRenderTarget uses the handler's frame-callback path.
     */
    public boolean snapshotUpdateEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_texture_snapshot_update_6380", false);

    public GLRenderTextureViewV2(Context context) {
        super(context);
    }

    public GLRenderTextureViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLRenderTextureViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        // Registers this view as the listener for its own SurfaceTexture lifecycle events.
        super.setSurfaceTextureListener(this);
        glThread = new ViewStateHandler();
        // Non-opaque lets whatever lies behind the view show through wherever the texture has not
        // drawn.
        setOpaque(false);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        PlayerLogger.i("GLRenderTextureViewV2", tag, StringHelper.concatMixed("onSizeChanged = ", w, "|", h));
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
            handler.renderState.viewWidth = w;
            handler.renderState.viewHeight = h;
            handler.applyRenderState();
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        PlayerLogger.i("GLRenderTextureViewV2", tag, StringHelper.concatMixed("onVideoSizeChanged ", width, ":", height));
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
                handler.renderState.videoWidth = width;
                handler.renderState.videoHeight = height;
                handler.applyRenderState();
        }
    }
    /**
     * Any value other than 1 is stored as mode 0.
     */
    @Override
    public void setAspectRatio(int aspectRatio) {
        StringHelper.logPlayerInfo("setAspectRatio ", aspectRatio, "GLRenderTextureViewV2", tag);
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;

            if (aspectRatio == 1) {
                handler.renderState.scaleMode = 1;
            } else {
                handler.renderState.scaleMode = 0;
            }
            handler.applyRenderState();

        }
    }

    @Override
    public Bitmap getSnapshot() {
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
            return handler.captureFirstFrame();
        }
        return null;
    }

    @Override
    public void setVideoDisplayedListener(FirstFrameDisplayListener listener) {
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
            handler.listener = new WeakReference<>(listener);
        }
    }

    @Override
    public void setRenderEnabled(boolean enable) {
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler exceptionStateHandler = (ViewStateHandler) glThread;
            exceptionStateHandler.setFirstFrameDecoded(this, enable);
        }
    }

    @Override
    public void bindRenderTarget(@NonNull BitmapCallback requester, int target) {
        // Without a handler the requester is still answered, with null.
        if (!(glThread instanceof ViewStateHandler)) {
            requester.onFrame(null);
            return;
        }
        ViewStateHandler handler = (ViewStateHandler) this.glThread;
        if (!snapshotUpdateEnabled) {
            handler.requestFrameCallback(requester, target);
            return;
        }
        // The video size comes from the render state written by setVideoSize, while the view size
        // comes from getWidth and getHeight.
        RenderRequest state = handler.renderState;
        int videoSizeWidth = state.videoWidth;
        int videoSizeHeight = state.videoHeight;

        // Ratios are height over width; a video width of 0 or less gives 1, which avoids division
        // by zero, but w then stays 0 in every branch, so the requester gets null.
        float videoAspectRatio = videoSizeWidth > 0 ? videoSizeHeight / (0F + videoSizeWidth) : 1F;

        int surfaceWidth = super.getWidth();
        int surfaceHeight = super.getHeight();
        // A view width of 0 or less gives 0, which makes sizeScale 0.
        float surfaceAspectRatio = surfaceWidth > 0 ? surfaceHeight / (0F + surfaceWidth) : 0F;

        // Scale the video size so the snapshot has the view's aspect ratio.
        float sizeScale = surfaceAspectRatio / videoAspectRatio;
        int w = videoSizeWidth;
        int h = videoSizeHeight;

        // Mode 1 shrinks one side: for a 1920x1080 video in a 1080x1920 view, videoAspectRatio is
        // 0.5625, surfaceAspectRatio is about 1.778 and sizeScale is about 3.16, so w = 1920 /
        // 3.16 = 607 and the snapshot is 607x1080, the view's shape.
        if (state.scaleMode == 1) {
            if (sizeScale > 1) {
                // The int cast truncates, so the match with the view's ratio is only accurate to
                // within a pixel.
                w = (int) (state.videoWidth / sizeScale);
            } else {
                h = (int) (state.videoHeight * sizeScale);
            }
        } else {
            // Mode 0 grows one side instead: the same 1920x1080 video in a 1080x1920 view gives h
            // = 1080 * 3.16 = 3413, a 1920x3413 snapshot. A sizeScale of 0 matches neither branch
            // and keeps the video size.
            if (sizeScale > 1) {
                h = (int) (state.videoHeight * sizeScale);
            } else if (sizeScale > 0) {
                w = (int) (state.videoWidth / sizeScale);
            }
        }

        // When either side ends up at 0 or less, such as mode 1 with a zero-width view, the
        // requester is answered with null.
        if (w > 0 && h > 0) {
            // TextureView.getBitmap(w, h) scales the view's current content into a bitmap of that
            // size, which is handed to the requester synchronously on the calling thread.
            Bitmap b = super.getBitmap(w, h);
            requester.onFrame(b);
        } else {
            requester.onFrame(null);
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        StringHelper.logPlayerInfo("setVideoRotation ", degree, "GLRenderTextureViewV2", tag);
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
            // The rotation is stored exactly as given, with no range check or normalisation here.
            handler.renderState.rotation = degree;
            handler.applyRenderState();
        }
    }

    @Override
    public void stopRendering() {
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
            VideoRenderer renderer = handler.getRenderer();
            if (renderer != null) {
                renderer.start();
            }
        }
    }
}
