/*
 * Runnable that writes a scale mode straight into the video mesh buffers' mode field and rebuilds
 * them. Both steps happen under renderLock, so other holders of the lock never see the new mode
 * before the mesh is rebuilt.
 */
package app.player.render.gl;

import java.util.Objects;

import media.player.render.gl.mesh.MeshBuffers;

public final class SetModeTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final int mode;

    @Override
    public final void run() {
        GlVideoRenderer renderer = this.renderer;
        int mode = this.mode;
        Objects.requireNonNull(renderer);
        try {
            renderer.renderLock.lock();
            MeshBuffers meshBuffers = renderer.videoVertexBuffers;
            meshBuffers.mode = mode;
            meshBuffers.rebuild();
        } finally {
            renderer.renderLock.unlock();
        }
    }

    public SetModeTask(GlVideoRenderer renderer, int mode) {
        this.renderer = renderer;
        this.mode = mode;
    }
}
