package media.player.render.gl;

import media.player.render.gl.program.RenderRequest;

/**
 * Applies a RenderRequest to the output target, frame reader and both meshes as one atomic step
 * under renderLock.
 */
public final class SurfaceUpdateTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final RenderRequest request;


    @Override
    public final void run() {
        try {
            renderer.renderLock.lock();
            renderer.outputTarget.setSurfaceSize(request.surfaceWidth, request.surfaceHeight);
            renderer.frameReader.onSurfaceSizeChanged(request.surfaceWidth, request.surfaceHeight);
            renderer.frameMesh.setSurfaceSize(request.surfaceWidth, request.surfaceHeight);
            renderer.frameMesh.setVideoSize(request.videoWidth, request.videoHeight);
            renderer.frameMesh.setRenderState(request.renderState);
            // 表面已处理旋转时不再叠加旋转
            if (renderer.isSurfaceRotationEnabled() && renderer.surfaceRotation) {
                renderer.frameMesh.setRotation(0);
            } else {
                renderer.frameMesh.setRotation(request.rotation);
            }
            renderer.frameMesh.update();
            renderer.viewMesh.setVideoSize(request.videoWidth, request.videoHeight);
            renderer.viewMesh.setRotation(request.rotation);
            renderer.viewMesh.update();
        } finally {
            renderer.renderLock.unlock();
        }
        // Called after unlock so that listeners do not run while renderLock is held.
        renderer.notifyFrameAvailable();
    }

    public SurfaceUpdateTask(GlVideoRenderer renderer, RenderRequest request) {
        this.renderer = renderer;
        this.request = request;
    }
}
