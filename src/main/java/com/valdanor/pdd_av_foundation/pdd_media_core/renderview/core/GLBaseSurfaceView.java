package com.valdanor.pdd_av_foundation.pdd_media_core.renderview.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gl.renderer.egl.GlThread;
import gl.renderer.egl.NativeSurface;
import gl.renderer.egl.SurfaceHost;
import gl.renderer.egl.SurfaceListener;
import gl.renderer.egl.ViewStateHandler;

import java.lang.ref.WeakReference;

/**
 * SurfaceView that a GL render thread draws into: it hands its holder to the thread as the native
 * window and reports the surface's life to the thread and the listener through glThread, the view
 * state that the subclass creates in init().
 */
public abstract class GLBaseSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback, NativeSurface, SurfaceHost {

    public String tag = "" + hashCode();
    /** The view state; the subclass's init() creates it. */
    public ViewStateHandler glThread;

    public GLBaseSurfaceView(Context context) {
        super(context);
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
        tag = name + "@" + hashCode();
        glThread.logTag = tag;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setViewSurfaceListener(@NonNull SurfaceListener listener) {
        glThread.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void setGLThread(@NonNull GlThread thread) {
        glThread.attachGLThread(thread, new WeakReference<NativeSurface>(this));
    }

    @Override
    public void release() {
        glThread.detachGLThread();
    }

    @NonNull
    @Override
    public Object getNativeWindow() {
        return getHolder();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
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
