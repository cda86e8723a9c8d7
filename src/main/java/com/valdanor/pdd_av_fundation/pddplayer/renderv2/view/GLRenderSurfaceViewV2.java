/*
 * Adapts a SurfaceView-based GL render view to the VideoPlayer interface by forwarding each player
 * call to the ViewStateHandler that init stores in glThread. The setters for view size, video
 * size, scale mode and rotation write fields of that handler's renderState and then call
 * applyRenderState, so renderState is the state these setters share. Snapshot, first-frame
 * listener, render-enable and frame requests go straight to the handler. Each method acts only
 * while glThread holds a ViewStateHandler; otherwise it does nothing, except that getSnapshot
 * returns null and bindRenderTarget answers its callback with null.
 */
package com.valdanor.pdd_av_fundation.pddplayer.renderv2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.valdanor.pdd_av_foundation.pdd_media_core.renderview.core.GLBaseSurfaceView;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.util.StringHelper;
import media.player.render.BitmapCallback;
import app.video.player.VideoPlayer;
import app.player.render.gl.VideoRenderer;
import app.player.render.view.FirstFrameDisplayListener;
import app.player.render.view.ViewStateHandler;

import java.lang.ref.WeakReference;

public class GLRenderSurfaceViewV2 extends GLBaseSurfaceView implements VideoPlayer {

   public GLRenderSurfaceViewV2(Context context) {
      super(context);
   }

   public GLRenderSurfaceViewV2(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public GLRenderSurfaceViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

    @Override
    public void init() {
        // The handler is created here, so every handler-dependent method below has effect only
        // after init has run.
        glThread = new ViewStateHandler();
        SurfaceHolder holder = getHolder();
        // Requests a surface format without an alpha channel, unlike the texture-backed view,
        // which makes itself non-opaque.
        holder.setFormat(PixelFormat.OPAQUE);
        // addCallback takes a SurfaceHolder.Callback, so this view receives the surface's create,
        // change and destroy events.
        holder.addCallback(this);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        PlayerLogger.i("GLRenderSurfaceViewV2", tag, StringHelper.concatMixed("onSizeChanged = ", w, "|", h));
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
            // Both sides are written before applyRenderState runs, so the handler never sees a
            // half-updated size; every setter in this class follows the same write-then-apply
            // order.
            handler.renderState.viewWidth = w;
            handler.renderState.viewHeight = h;
            handler.applyRenderState();
        }
    }

    @Override
    public void setVideoSize(int videoW, int videoH) {
        PlayerLogger.i("GLRenderSurfaceViewV2", tag, StringHelper.concatMixed("onVideoSizeChanged ", videoW, ":", videoH));
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
                handler.renderState.videoWidth = videoW;
                handler.renderState.videoHeight = videoH;
                handler.applyRenderState();
            }
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        StringHelper.logPlayerInfo("setAspectRatio ", aspectRatio, "GLRenderSurfaceViewV2", tag);
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
            // Only 1 selects scale mode 1; every other value, including negatives, becomes mode 0.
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
    public void setVideoDisplayedListener(FirstFrameDisplayListener observer) {
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
            // The listener is held weakly, so the caller must keep its own strong reference or the
            // listener may be collected and never notified.
            handler.listener = new WeakReference<>(observer);
        }
    }

    @Override
    public void setRenderEnabled(boolean needRender) {
        if (glThread instanceof ViewStateHandler) {
          ViewStateHandler exceptionStateHandler = (ViewStateHandler) glThread;
            exceptionStateHandler.setFirstFrameDecoded(this,needRender);
          }
    }

    @Override
    public void bindRenderTarget(BitmapCallback callback, int reason) {
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
            handler.requestFrameCallback(callback, reason);
        } else {
            // Without a handler the callback is still answered, with null, so the caller always
            // gets a reply.
            callback.onFrame(null);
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


    @Override
    public void setVideoRotation(int rotation) {
        StringHelper.logPlayerInfo("setVideoRotation ", rotation, "GLRenderSurfaceViewV2", tag);
        if (glThread instanceof ViewStateHandler) {
            ViewStateHandler handler = (ViewStateHandler) glThread;
                // The rotation is stored exactly as given, with no range check or normalisation
                // here.
                handler.renderState.rotation = rotation;
                handler.applyRenderState();
            }
    }
}
