package gl.renderer.egl;

import androidx.annotation.NonNull;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The callback a renderer implements to draw on the surface.
 */
public interface GlRendererCallback {
    /**
     * Called when the surface is created
     *
     * @param gl     the GL interface
     * @param config EGL config relate to the surface
     */
    void onSurfaceCreated(@NonNull GL10 gl, @NonNull EGLConfig config);

    /**
     * Called when the surface changed
     *
     * @param gl     the GL interface
     * @param width  the renew surface's width
     * @param height the renew surface's height
     */
    void onSurfaceChanged(@NonNull GL10 gl, int width, int height);

    /**
     * Called when need updating the frame
     *
     * @param gl the GL interface
     */
    void onDrawFrame(@NonNull GL10 gl);
}
