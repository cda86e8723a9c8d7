/*
 * Runs a GlVideoRenderer on its own started GLRenderThread, built with an EglRenderHelper that
 * takes the given EGL context and surface id. The thread is kept in the public renderer field, and
 * the other methods reach the GL renderer through it.
 */
package app.video.render.gl;

import androidx.annotation.Nullable;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import media.player.render.gl.EglRenderHelper;
import media.player.render.gl.GLRenderThread;
import media.player.render.gl.GlRenderer;
import media.player.render.gl.GlVideoRenderer;
import media.player.render.gl.RenderCallback;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLContext;

public class VideoRenderer {

    public String tag = hashCode() + "";
    @Nullable
    public RenderCallback renderer;

    public VideoRenderer(EGLContext eglContext, String surfaceId, Object nativePlayerAndIjkContext) {
        GlVideoRenderer renderer = new GlVideoRenderer(surfaceId, nativePlayerAndIjkContext);
        GLRenderThread glRenderThread = new GLRenderThread(renderer, new EglRenderHelper(eglContext, surfaceId), surfaceId);
        this.renderer = glRenderThread;
        glRenderThread.start();
        // The renderer gets only a weak back-reference to its thread, so that link alone does not
        // keep the thread reachable.
        renderer.renderListener = new WeakReference<>(this.renderer);
    }

    /**
     * Does nothing until a thread with a GL renderer exists; the flag is later read by
     * ViewStateHandler.cleanDisplay and setFirstFrameDecoded.
     */
    public void setRenderFirstFrameWhenStop(boolean enable) {
        if (renderer != null) {
            GlRenderer glVideoRenderer = renderer.getRenderer();
            if (glVideoRenderer != null) {
                // Assumes the thread's renderer is a GlVideoRenderer; any other GlRenderer makes
                // this cast throw.
                GlVideoRenderer videoRenderer = (GlVideoRenderer) glVideoRenderer;
                PlayerLogger.i("GLVideoRenderer", videoRenderer.logTag, "setRenderFstFrameWhenStop = " + enable);
                videoRenderer.videoReady = enable;
            }
        }
    }

    /**
     * Releases the GL renderer, then stops the thread; nulling the field makes a repeated call a
     * no-op.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            RenderCallback render = renderer;
            if (render != null) {
                GlRenderer temp = render.getRenderer();
                if (temp != null) {
                    ((GlVideoRenderer) temp).releaseAll();
                }
                render.onStop();
                renderer = null;
            }
        } finally {
            super.finalize();
        }
    }

}
