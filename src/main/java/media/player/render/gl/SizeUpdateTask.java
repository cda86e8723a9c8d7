package media.player.render.gl;

import media.player.render.gl.mesh.MeshBuffers;

/**
 * Records a new video width and height on the main mesh buffers, rebuilds them and signals an
 * available frame, all under the handler lock. The signal fires before unlocking, whereas
 * SurfaceUpdateTask signals after.
 */
public final class SizeUpdateTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final int width, height;


    @Override
    public final void run() {
        try {
            renderer.handlerLock.lock();
            MeshBuffers mesh = renderer.meshBuffers;
            mesh.videoWidth = width;
            mesh.videoHeight = height;
            mesh.rebuild();
            renderer.notifyFrameAvailable();
        } finally {
            renderer.handlerLock.unlock();
        }
    }

    public SizeUpdateTask(GlVideoRenderer renderer, int width, int height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }
}
