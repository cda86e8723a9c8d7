package media.player.render.gl;

import app.texture.RenderRequest;

/**
 * Applies one RenderRequest to the renderer. View size goes to the video renderer, the frame
 * renderer and the main mesh. Video size, scale mode and rotation go to the main mesh, and video
 * size and rotation to the cover mesh. Each mesh is rebuilt once after its setters, all under the
 * handler lock.
 */
public final class SurfaceUpdateTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final RenderRequest request;


    @Override
    public final void run() {
        try {
            renderer.handlerLock.lock();
            renderer.videoRenderer.setFrameSize(request.viewWidth, request.viewHeight);
            renderer.frameRenderer.setSize(request.viewWidth, request.viewHeight);
            renderer.meshBuffers.setViewSize(request.viewWidth, request.viewHeight);
            renderer.meshBuffers.setFrameSize(request.videoWidth, request.videoHeight);
            renderer.meshBuffers.setMode(request.scaleMode);
            // 表面已处理旋转时不再叠加旋转
            if (renderer.isLandscape() && renderer.surfaceRotation) {
                renderer.meshBuffers.setRotation(0);
            } else {
                renderer.meshBuffers.setRotation(request.rotation);
            }
            renderer.meshBuffers.rebuild();
            renderer.coverMeshBuffers.setFrameSize(request.videoWidth, request.videoHeight);
            renderer.coverMeshBuffers.setRotation(request.rotation);
            renderer.coverMeshBuffers.rebuild();
        } finally {
            renderer.handlerLock.unlock();
        }
        // Runs after the lock is released.
        renderer.notifyFrameAvailable();
    }

    public SurfaceUpdateTask(GlVideoRenderer renderer, RenderRequest request) {
        this.renderer = renderer;
        this.request = request;
    }
}
