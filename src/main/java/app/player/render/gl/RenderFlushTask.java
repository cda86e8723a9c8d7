/*
 * Runnable that rebuilds a GlVideoRenderer's video mesh buffers under renderLock without changing
 * their settings, so the mesh is regenerated from whatever the setters have already written.
 */
package app.player.render.gl;

import java.util.Objects;

public final class RenderFlushTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final boolean flag;

    @Override
    public final void run() {
        GlVideoRenderer renderer = this.renderer;
        Objects.requireNonNull(renderer);
        try {
            renderer.renderLock.lock();
            Objects.requireNonNull(renderer.videoVertexBuffers);
            renderer.videoVertexBuffers.rebuild();
        } finally {
            renderer.renderLock.unlock();
        }
    }

    public RenderFlushTask(GlVideoRenderer renderer, boolean flag) {
        this.renderer = renderer;
        this.flag = flag;
    }
}
