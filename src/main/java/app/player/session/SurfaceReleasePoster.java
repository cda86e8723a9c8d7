/*
 * Reposts the V2 surface release to the UI thread by wrapping the same RenderThreadHolder in a
 * SurfaceReleaserV2.
 */
package app.player.session;

import app.player.render.thread.RenderThreadHolder;
import player.thread.PlayerThreadImpl;

public final class SurfaceReleasePoster implements Runnable {
    public final RenderThreadHolder surfaceContext;

    public SurfaceReleasePoster(RenderThreadHolder surfaceContext) {
        this.surfaceContext = surfaceContext;
    }

    @Override
    public final void run() {
        PlayerThreadImpl.runOnUiThread(new SurfaceReleaserV2(surfaceContext));
    }
}
