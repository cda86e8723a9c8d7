package media.player.render.gl;

import media.player.render.gl.program.MeshBuffers;

/**
 * Only the view mesh is changed; update runs even when the size did not change.
 */
public final class ViewportUpdateTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final int viewWidth, viewHeight;


    @Override
    public final void run() {
        try {
            renderer.renderLock.lock();
            MeshBuffers mesh = renderer.viewMesh;
            if (mesh.viewWidth != viewWidth || mesh.viewHeight != viewHeight) {
                mesh.viewWidth = viewWidth;
                mesh.viewHeight = viewHeight;
            }
            mesh.update();
        } finally {
            renderer.renderLock.unlock();
        }
    }

    public ViewportUpdateTask(GlVideoRenderer renderer, int viewWidth, int viewHeight) {
        this.renderer = renderer;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }
}
