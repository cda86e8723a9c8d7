package media.player.render.gl;

import media.player.render.gl.program.MeshBuffers;

/**
 * Sets the frame mesh render state under renderLock so it does not race with drawing.
 */
public final class RenderStateTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final int value;


    @Override
    public final void run() {
        try {
            // lock() is inside the try, so if lock() throws, the finally calls unlock on a lock
            // that was never held.
            renderer.renderLock.lock();
            MeshBuffers mesh = renderer.frameMesh;
            mesh.renderState = value;
            mesh.update();
        } finally {
            renderer.renderLock.unlock();
        }
    }

    public RenderStateTask(GlVideoRenderer renderer, int value) {
        this.renderer = renderer;
        this.value = value;
    }
}
