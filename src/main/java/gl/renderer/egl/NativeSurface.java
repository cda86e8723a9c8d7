package gl.renderer.egl;

import androidx.annotation.NonNull;

/**
 * The native window an OpenGL render surface provides.
 */
public interface NativeSurface {
    /**
     * Release the surface
     */
    void release();

    /**
     * @param glThread the GL thread
     */
    void setGLThread(@NonNull GlThread glThread);

    /**
     * Get the native window as a Object.
     *
     * @return window
     */
    @NonNull
    Object getNativeWindow();
}
