package com.valdanor.pdd_av_foundation.pdd_media_core.renderview.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gl.renderer.egl.ViewStateHandler;

/**
 * SurfaceView that a GL render thread draws into: it hands its holder to the thread as the native
 * window and reports the surface's life to the thread and the listener through glThread, the view
 * state that the subclass creates in init().
 */
public abstract class GLBaseSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback, GLRenderView {

    /**
     * Based on the hash at construction; setDebugName replaces it.
     */
    public String tag = "" + hashCode();
    /** The view state; the subclass's init() creates it. */
    public ViewStateHandler glThread;

    public GLBaseSurfaceView(Context context) {
        super(context);
        // init() runs before the subclass's field initializers. A field the subclass initializes
        // where it is declared is set after init() and overwrites what init() stored there.
        init();
    }

    public GLBaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GLBaseSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates glThread and registers for the holder's callbacks.
     */
    public abstract void init();

    @Override
    public void setDebugName(@Nullable String name) {
        // A null name gives "null@" followed by the hash.
        tag = name + "@" + hashCode();
        // Needs glThread from init(); without it this throws NullPointerException.
        glThread.logTag = tag;
    }

    @NonNull
    @Override
    public ViewStateHandler getViewState() {
        return glThread;
    }

    @NonNull
    @Override
    public Object getNativeWindow() {
        // The holder, not a Surface, is what the render thread receives.
        return getHolder();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // This callback carries no size, so the view's current size is used. surfaceChanged
        // follows with the surface's real size.
        glThread.onViewSurfaceCreated(this, getWidth(), getHeight());
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        glThread.onViewSurfaceChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        glThread.onViewSurfaceDestroyed(this);
    }
}
