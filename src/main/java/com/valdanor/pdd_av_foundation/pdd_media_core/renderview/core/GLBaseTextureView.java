package com.valdanor.pdd_av_foundation.pdd_media_core.renderview.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gl.renderer.egl.ViewStateHandler;

/**
 * TextureView that a GL render thread draws into: its SurfaceTexture is the thread's native
 * window; the subclass registers as the texture listener in init() and the surface's life goes to
 * the thread and the listener through glThread.
 */
public abstract class GLBaseTextureView extends TextureView
        implements TextureView.SurfaceTextureListener, GLRenderView {

    public String tag = "" + hashCode();
    /** The view state; the subclass's init() creates it. */
    public ViewStateHandler glThread;

    public GLBaseTextureView(Context context) {
        super(context);
        // init() runs before the subclass's field initializers, so fields the subclass initializes
        // where they are declared are set after it and overwrite what init() stored.
        init();
    }

    public GLBaseTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GLBaseTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates glThread and registers as the texture listener.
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
        // The SurfaceTexture itself is what the render thread receives as its window.
        return getSurfaceTexture();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        // Unlike the SurfaceView callback, this one carries the size, so that size is passed on.
        glThread.onViewSurfaceCreated(this, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        glThread.onViewSurfaceChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        glThread.onViewSurfaceDestroyed(this);
        // the render thread has let go of it, so the view may release the texture
        return true;
    }

    /**
     * Called for every new frame; the render thread needs nothing from it.
     */
    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }
}
