package com.valdanor.pdd_av_foundation.pdd_media_core.renderview.core;

import android.view.View;

import androidx.annotation.NonNull;

import gl.renderer.egl.GlThread;
import gl.renderer.egl.NativeSurface;
import gl.renderer.egl.SurfaceHost;
import gl.renderer.egl.SurfaceListener;
import gl.renderer.egl.ViewStateHandler;

import java.lang.ref.WeakReference;

/**
 * What a GL render view (GLBaseSurfaceView, GLBaseTextureView) does as a surface host and as the
 * render thread's native surface, through its view state.
 */
public interface GLRenderView extends NativeSurface, SurfaceHost {

    @NonNull
    ViewStateHandler getViewState();

    @Override
    default View getView() {
        // The cast holds only for implementors that are Views; any other class throws
        // ClassCastException here.
        return (View) this;
    }

    @Override
    default void setViewSurfaceListener(@NonNull SurfaceListener listener) {
        // Held weakly, so the caller must keep its own reference to the listener, or it can be
        // collected and stop being told.
        getViewState().listenerRef = new WeakReference<>(listener);
    }

    @Override
    default void setGLThread(@NonNull GlThread thread) {
        // The thread gets this view weakly, so it does not keep a released view alive.
        getViewState().attachGLThread(thread, new WeakReference<NativeSurface>(this));
    }

    @Override
    default void release() {
        getViewState().detachGLThread();
    }
}
