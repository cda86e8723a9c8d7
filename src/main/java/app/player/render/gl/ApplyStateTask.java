/*
 * Pushes one RenderRequest into a GlVideoRenderer. Under renderLock it sizes the super-resolver,
 * the texture renderer and both mesh buffers, and rebuilds the video and cover meshes; the
 * renderer's callback is notified only after the lock is released.
 */
package app.player.render.gl;

import java.util.Objects;

import app.texture.RenderRequest;

public final class ApplyStateTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final RenderRequest state;

    @Override
    public final void run() {
        GlVideoRenderer renderer = this.renderer;
        RenderRequest state = this.state;
        Objects.requireNonNull(renderer);
        try {
            renderer.renderLock.lock();
            renderer.videoSuperResolver.setFrameSize(state.viewWidth, state.viewHeight);
            renderer.textureRenderer.setSize(state.viewWidth, state.viewHeight);
            renderer.videoVertexBuffers.setViewSize(state.viewWidth, state.viewHeight);
            renderer.videoVertexBuffers.setFrameSize(state.videoWidth, state.videoHeight);
            renderer.videoVertexBuffers.setMode(state.scaleMode);
            // Video rotation is forced to 0 only when the renderer reports a small aspect and zoom
            // is enabled; the cover mesh always takes state.rotation.
            if (!renderer.isSmallAspect() || !renderer.zoomEnabled) {
                renderer.videoVertexBuffers.setRotation(state.rotation);
            } else {
                renderer.videoVertexBuffers.setRotation(0);
            }
            // The rebuild runs after every setter so the mesh reflects view size, frame size, mode
            // and rotation together.
            renderer.videoVertexBuffers.rebuild();
            renderer.coverVertexBuffers.setFrameSize(state.videoWidth, state.videoHeight);
            renderer.coverVertexBuffers.setRotation(state.rotation);
            renderer.coverVertexBuffers.rebuild();
        } finally {
            renderer.renderLock.unlock();
        }
        renderer.notifyCallback();
    }

    public ApplyStateTask(GlVideoRenderer renderer, RenderRequest state) {
        this.renderer = renderer;
        this.state = state;
    }
}
