package gl.renderer.egl;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Surface state listener
 */
public interface SurfaceListener {
    /**
     * Called when the surface created
     *
     * @param host the event host
     */
    void onSurfaceCreated(@NonNull View host);

    /**
     * Called when the surface destroyed
     *
     * @param host the event host
     */
    void onSurfaceDestroyed(@NonNull View host);
}
