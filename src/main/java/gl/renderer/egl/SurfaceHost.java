package gl.renderer.egl;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The surface host.
 */
public interface SurfaceHost {
    /**
     * @param name the debug name
     */
    void setDebugName(@Nullable String name);

    /**
     * @return the view
     */
    @Nullable
    View getView();

    /**
     * Set the surface listener
     *
     * @param listener the listener
     */
    void setViewSurfaceListener(@NonNull SurfaceListener listener);
}
