/*
 * Tears down a VideoRenderer's GL side. It releases the GL renderer's resources, stops the render
 * object and clears the field, in that order, and skips everything when the context or its
 * renderer is null.
 */
package app.player.session;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import media.player.render.gl.GlRenderer;
import media.player.render.gl.GlVideoRenderer;
import media.player.render.surface.VideoRenderer;

public final class SurfaceReleaser implements Runnable {

    public final VideoRenderer surfaceContext;

    public SurfaceReleaser(VideoRenderer surfaceContext) {
        this.surfaceContext = surfaceContext;
    }

    @Override
    public final void run() {
        if(surfaceContext != null) {
            PlayerLogger.i("SurfaceContextImpl", surfaceContext.tag, "release .");
            if(surfaceContext.renderer != null) {
                GlRenderer renderer = surfaceContext.renderer.getRenderer();
                // The cast requires any non-null renderer here to be a GlVideoRenderer; any other
                // GlRenderer type would throw ClassCastException.
                if(renderer != null) {
                    ((GlVideoRenderer)renderer).releaseAll();
                }
                surfaceContext.renderer.onStop();
                // Clearing the field after onStop makes a later run skip the whole block instead
                // of stopping twice.
                surfaceContext.renderer = null;
            }
        }
    }
}
