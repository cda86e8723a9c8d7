package media.player.render.gl;

import media.player.render.gl.mesh.MeshBuffers;

/**
 * Stores a view width and height on the cover mesh buffers and rebuilds them under the handler
 * lock.
 */
public final class ViewportUpdateTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final int viewWidth, viewHeight;


    @Override
    public final void run() {
        try {
            renderer.handlerLock.lock();
            MeshBuffers mesh = renderer.coverMeshBuffers;
            // The check only avoids rewriting equal values; rebuild runs on every call, even when
            // the size is unchanged.
            if (mesh.sizeWidth != viewWidth || mesh.sizeHeight != viewHeight) {
                mesh.sizeWidth = viewWidth;
                mesh.sizeHeight = viewHeight;
            }
            mesh.rebuild();
        } finally {
            renderer.handlerLock.unlock();
        }
    }

    public ViewportUpdateTask(GlVideoRenderer renderer, int viewWidth, int viewHeight) {
        this.renderer = renderer;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }
}
