/*
 * Builds a GlVideoRenderer and a GLRenderThread around it, with an EglRenderHelper created from
 * the given EGL context. It starts the thread and gives the renderer a weak reference to that
 * thread. On finalization it releases the renderer and drops the thread.
 */
package app.player.render.thread;

import androidx.annotation.Nullable;

import app.player.render.gl.GLRenderThread;
import app.player.render.gl.GlVideoRenderer;
import app.player.render.gl.VideoRenderer;
import gl.renderer.egl.EglRenderHelper;
import gl.renderer.egl.GlRendererCallback;
import gl.renderer.egl.GlThread;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLContext;

public class RenderThreadHolder {
    @Nullable
    public GlThread renderThread;
    public String tag;

    public RenderThreadHolder(EGLContext context, String logTag, Object surface) {
        // The tag is this holder's hashCode as a decimal string.
        this.tag = "" + hashCode();
        GlVideoRenderer renderer = new GlVideoRenderer(logTag, surface);
        GLRenderThread thread = new GLRenderThread(renderer, new EglRenderHelper(context, logTag), logTag);
        this.renderThread = thread;
        thread.start();
        // The thread is already started when this reference is set, and because the reference is
        // weak it does not keep the thread alive.
        renderer.playerCallbackRef = new WeakReference<>(this.renderThread);
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (this.renderThread != null) {
                GlRendererCallback r = this.renderThread.getRenderer();
                if (r instanceof VideoRenderer) {
                    VideoRenderer videoRenderer = (VideoRenderer)r;
                    videoRenderer.release();
                }
                // After the renderer is released, the thread's onResume is called before the field
                // is cleared; a null field makes any later run skip the whole block.
                this.renderThread.onResume();
                this.renderThread = null;
            }
        } finally {
            super.finalize();
        }
    }
}
