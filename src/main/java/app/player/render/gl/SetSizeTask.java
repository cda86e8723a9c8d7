/*
 * Runnable that sets the cover mesh buffers' size fields to the given width and height under
 * renderLock, then rebuilds the cover mesh.
 */
package app.player.render.gl;

import java.util.Objects;

import media.player.render.gl.mesh.MeshBuffers;

public final class SetSizeTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final int width;
    public final int height;

    @Override
    public final void run() {
        GlVideoRenderer renderer = this.renderer;
        int width = this.width;
        int height = this.height;
        Objects.requireNonNull(renderer);
        try {
            renderer.renderLock.lock();
            MeshBuffers coverBuffers = renderer.coverVertexBuffers;
            // The fields are written only when either value differs, but the rebuild runs
            // regardless; for example, a repeated 720 by 1280 skips both writes and still
            // regenerates the mesh.
            if (!(coverBuffers.sizeWidth == width && coverBuffers.sizeHeight == height)) {
                coverBuffers.sizeWidth = width;
                coverBuffers.sizeHeight = height;
            }
            coverBuffers.rebuild();
        } finally {
            renderer.renderLock.unlock();
        }
    }

    public SetSizeTask(GlVideoRenderer renderer, int width, int height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }
}
