package gl.renderer.egl;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * EGL Thread
 */
public interface GlThread {
    /**
     * Attach the view to the GLThread
     *
     * @param view the view
     */
    void attachView(@NonNull WeakReference<NativeSurface> view);

    /**
     * Detach from the current view
     */
    void detachView();

    /**
     * Used to stop and restart rendering as the host's lifecycle changes.
     */
    void onPause();

    void onResume();

    /**
     * Set window dimensions
     *
     * @param width  the width
     * @param height the height
     */
    void setSurfaceSize(int width, int height);

    /**
     * Get the {@link GlRendererCallback} of this thread
     *
     * @return the render callback
     */
    @NonNull
    GlRendererCallback getRenderer();

    void setPaused(boolean paused);

    void requestRender();

    /**
     * Queue a runnable to the GLThread
     *
     * @param runnable the runnable target
     */
    void queueEvent(@NonNull Runnable runnable);
}
