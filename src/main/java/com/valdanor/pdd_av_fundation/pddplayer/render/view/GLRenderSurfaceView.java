/*
 * Lets a SurfaceView act as a video render target by passing each player call to the
 * ViewStateHandler kept in controller. Video size, view size, aspect and rotation values are
 * written into the handler's displayParams, and each write is followed by syncDisplayParams.
 * Surface lifecycle callbacks from the holder switch the handler's surfaceCreated flag and render
 * notification, then drive the attached renderer and the listener. Most methods cast controller to
 * ViewStateHandler, so controller must keep the type that initialize gives it.
 */
package com.valdanor.pdd_av_fundation.pddplayer.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.UiThread;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.util.StringHelper;
import media.player.render.BitmapCallback;
import media.player.render.RenderView;
import media.player.render.gl.RenderCallback;
import app.video.render.state.RenderTarget;
import app.video.render.state.ViewListener;
import app.video.render.state.ViewStateHandler;
import app.video.render.state.ViewStateMarker;

import java.lang.ref.WeakReference;

public class GLRenderSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback2, RenderTarget, RenderView {

    /**
     * Starts as the bare hash code; setDataSource replaces it with a tag built from the url, so
     * log lines can be told apart per source.
     */
    public String logTag = "" + hashCode();
    /**
     * Given to attachRenderThread, so the handler holds this view only weakly through it.
     */
    public final WeakReference<RenderTarget> selfRef = new WeakReference<>(this);

    /**
     * Declared as ViewStateMarker, but the methods below cast it to ViewStateHandler; assigning
     * any other implementation would make those casts throw ClassCastException.
     */
    public ViewStateMarker controller;

    public GLRenderSurfaceView(Context context) {
        super(context);
        initialize();
    }

    public GLRenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GLRenderSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Shared by all three constructors. Registering this as the holder callback is what makes
     * surfaceCreated, surfaceChanged and surfaceDestroyed below fire.
     */
    public final void initialize() {
        controller = new ViewStateHandler();
        getHolder().setFormat(PixelFormat.OPAQUE);
        getHolder().addCallback(this);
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
        // Stores the decoded video size, which is kept apart from the view size set in
        // onSizeChanged; syncDisplayParams then pushes both to the handler.
        PlayerLogger.i("GLRenderSurfaceView", logTag, StringHelper.concatMixed("onVideoSizeChanged ", width, ":", height));
        ViewStateHandler stateHandler = (ViewStateHandler) controller;
        stateHandler.displayParams.videoWidth = width;
        stateHandler.displayParams.videoHeight = height;
        stateHandler.syncDisplayParams();
    }

    @Override
    public void setDataSource(String url) {
        // StringHelper.joinTwo builds the tag from the url and "@", and the hash code is appended,
        // so two views playing the same url still get different tags.
        logTag = StringHelper.joinTwo(url, "@").append(hashCode()).toString();
    }

    @Override
    public void release() {
        ((ViewStateHandler) controller).cleanDisplay();
    }

    @Override
    public void finalize() throws Throwable {
        PlayerLogger.i("GLRenderSurfaceView", logTag, "finalize");
        super.finalize();
    }

    @Override
    @UiThread
    public void attachRenderer(RenderCallback renderer) {
        PlayerLogger.i("GLRenderSurfaceView", logTag, "attachGLThread");
        ((ViewStateHandler) controller).attachRenderThread(renderer, selfRef);
    }

    @Override
    public Object getNativeWindow() {
        // The native window here is the SurfaceHolder itself, not a Surface, so callers must
        // handle that type.
        return getHolder();
    }

    @Override
    public void renderFrame(BitmapCallback callback, int captureType) {
        ((ViewStateHandler) controller).setRenderTarget(callback, captureType);
    }

    /**
     * Only clears the handler's renderer field, and logs under the handler's tag too; with
     * renderer null, the surface callbacks below skip all renderer calls.
     */
    @Override
    public void clearSurface() {
        PlayerLogger.i("GLRenderSurfaceView", logTag, "detachGLThread");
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
        PlayerLogger.i("GLRenderSurfaceView", logTag, "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        PlayerLogger.i("GLRenderSurfaceView", logTag, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }


    /**
     * super runs first so the view's own size state is updated before the handler is synced with
     * the new view size.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        PlayerLogger.i("GLRenderSurfaceView", logTag, StringHelper.concatMixed("onSizeChanged = ", w, "|", h));
        ViewStateHandler stateHandler = (ViewStateHandler) controller;
        stateHandler.displayParams.viewWidth = w;
        stateHandler.displayParams.viewHeight = h;
        stateHandler.syncDisplayParams();
    }


    /**
     * The flag and the render notification are set before the renderer is touched. The listener is
     * told only when a renderer is attached.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        PlayerLogger.i("GLRenderSurfaceView", logTag, "surfaceCreated " + holder);
        ((ViewStateHandler) controller).surfaceCreated.set(true);
        ((ViewStateHandler) controller).setNeedRenderNotify(this, true);
        RenderCallback renderer = ((ViewStateHandler) controller).renderer;
        if (renderer != null) {
            renderer.onRelease();
            ViewListener listener = ((ViewStateHandler) controller).getListener();
            if (listener != null) {
                listener.onSurfaceCreated(this);
            }
        }
    }

    /**
     * Forwards the new surface size to the renderer; without an attached renderer the change is
     * only logged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        PlayerLogger.i("GLRenderSurfaceView", logTag, "surfaceChanged " + holder + "|" + width + "|" + height);
        RenderCallback renderer = ((ViewStateHandler) controller).renderer;
        if (renderer != null) {
            renderer.setSize(width, height);
        }
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        //Unused
    }

    /**
     * Reverses surfaceCreated: notification off, flag cleared, then renderer.onStart. Unlike
     * creation, the listener is told even when no renderer is attached.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        PlayerLogger.i("GLRenderSurfaceView", logTag, "surfaceDestroyed " + holder);

        ((ViewStateHandler) controller).setNeedRenderNotify(this, false);
        ((ViewStateHandler) controller).surfaceCreated.set(false);
        RenderCallback renderer = ((ViewStateHandler) controller).renderer;
        if (renderer != null) {
            renderer.onStart();
        }
        ViewListener listener = ((ViewStateHandler) controller).getListener();
        if (listener != null) {
            listener.onSurfaceDestroyed(this);
        }
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        StringHelper.logPlayerInfo("setAspectRatio ", aspectRatio, "GLRenderSurfaceView", logTag);
        ViewStateHandler stateHandler = (ViewStateHandler) controller;
        // Only the value 1 gives rotation 1; any other value, such as 0 or 2, gives rotation 0.
        if (aspectRatio != 1) {
            stateHandler.displayParams.rotation = 0;
        } else {
            stateHandler.displayParams.rotation = 1;
        }
        stateHandler.syncDisplayParams();
    }

    @Override
    public void setVideoRotation(int rotation) {
        StringHelper.logPlayerInfo("setVideoRotation ", rotation, "GLRenderSurfaceView", logTag);
        ViewStateHandler stateHandler = (ViewStateHandler) controller;
        // The rotation value is stored unchanged as displayParams.scaleMode.
        stateHandler.displayParams.scaleMode = rotation;
        stateHandler.syncDisplayParams();
    }

    @Override
    public void setVideoDisplayedListener(ViewListener listener) {
        ViewStateHandler stateHandler = (ViewStateHandler) controller;
        // The handler keeps the listener only weakly, so the caller must hold it strongly or it
        // may be collected and stop getting callbacks.
        stateHandler.listener = new WeakReference<>(listener);
    }
}
