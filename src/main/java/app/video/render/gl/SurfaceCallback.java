/*
 * Interface for a callback that is handed a Surface once one is available.
 */
package app.video.render.gl;

import android.view.Surface;

import androidx.annotation.NonNull;

public interface SurfaceCallback {
    void onSurfaceAvailable(@NonNull Surface surface);
}
