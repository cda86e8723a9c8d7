package media.player.render.gl;

import media.player.render.gl.program.MeshBuffers;

/**
 * Updates the frame mesh size; unlike SurfaceUpdateTask, it notifies while still holding
 * renderLock.
 */
public final class SizeUpdateTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final int width, height;


    @Override
    public final void run() {
        try {
            renderer.renderLock.lock();
            MeshBuffers mesh = renderer.frameMesh;
            mesh.width = width;
            mesh.height = height;
            mesh.update();
            renderer.notifyFrameAvailable();
        } finally {
            renderer.renderLock.unlock();
        }
    }

    public SizeUpdateTask(GlVideoRenderer renderer, int width, int height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }
}
