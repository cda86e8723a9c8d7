package media.player.render.gl;

import media.player.render.gl.mesh.MeshBuffers;

/**
 * Sets the renderer's main mesh mode to the given value and rebuilds the mesh under the handler
 * lock. Other holders of that lock never see the new mode without the rebuilt mesh.
 */
public final class RenderStateTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final int value;


    @Override
    public final void run() {
        try {
            renderer.handlerLock.lock();
            MeshBuffers mesh = renderer.meshBuffers;
            mesh.mode = value;
            mesh.rebuild();
        } finally {
            renderer.handlerLock.unlock();
        }
    }

    public RenderStateTask(GlVideoRenderer renderer, int value) {
        this.renderer = renderer;
        this.value = value;
    }
}
