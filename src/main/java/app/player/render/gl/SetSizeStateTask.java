/*
 * Runnable that stores a video width and height on the video mesh buffers, rebuilds them and then
 * notifies the renderer's callback, all under renderLock.
 */
package app.player.render.gl;

import java.util.Objects;

import media.player.render.gl.mesh.MeshBuffers;

public final class SetSizeStateTask implements Runnable {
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
            MeshBuffers meshBuffers = renderer.videoVertexBuffers;
            meshBuffers.videoWidth = width;
            meshBuffers.videoHeight = height;
            meshBuffers.rebuild();
            // Unlike ApplyStateTask, this calls notifyCallback while renderLock is still held, so
            // whatever the callback does happens inside the lock.
            renderer.notifyCallback();
        } finally {
            renderer.renderLock.unlock();
        }
    }

    public SetSizeStateTask(GlVideoRenderer renderer, int width, int height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }
}
