/*
 * Releases a RenderThreadHolder's GL renderer and detaches its render thread. SurfaceReleasePoster
 * queues it on the UI thread.
 */
package app.player.session;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import gl.renderer.egl.GlRendererCallback;
import media.player.renderv2.gl.GlVideoRendererV2;
import app.player.render.thread.RenderThreadHolder;

public final class SurfaceReleaserV2 implements Runnable {

    public final RenderThreadHolder surfaceContext;

    public SurfaceReleaserV2(RenderThreadHolder surfaceContext) {
        this.surfaceContext = surfaceContext;
    }

    @Override
    public final void run() {
        if(surfaceContext != null) {
            PlayerLogger.i("SurfaceContextImplV2", surfaceContext.tag, "release .");
            if(surfaceContext.renderThread != null) {
                GlRendererCallback renderer = surfaceContext.renderThread.getRenderer();
                // Renderer callbacks of other types are not released, but the render thread still
                // gets onResume and is detached.
                if(renderer instanceof GlVideoRendererV2) {
                    ((GlVideoRendererV2)renderer).release();
                }
                // onResume is called before the reference is cleared. Once the field is null,
                // another run does nothing.
                surfaceContext.renderThread.onResume();
                surfaceContext.renderThread = null;
            }
        }
    }
}
