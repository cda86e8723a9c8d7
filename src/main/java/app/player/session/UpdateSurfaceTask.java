/*
 * Requests a surface update from whichever render path the session uses. With the new render core,
 * it stops the pipeline video renderer held by the render thread holder. On the old path, it flags
 * the GL video renderer for a surface update and wakes it with frame notifications.
 */
package app.player.session;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.player.render.thread.RenderThreadHolder;
import media.player.engine.core.pipeline.gl.VideoRenderer;
import gl.renderer.egl.GlRendererCallback;
import media.player.render.gl.GlRenderer;
import media.player.render.gl.GlVideoRenderer;

public final class UpdateSurfaceTask implements Runnable {
        public final PlayerSession session;

        public UpdateSurfaceTask(PlayerSession s) {
            this.session = s;
        }

        @Override
        public void run() {
            // 根据管线版本选择对应的渲染器进行表面更新
            if (session.useNewRenderCore) {
                RenderThreadHolder holder = session.surfaceContextV2;
                // A missing holder or render thread, or a callback that is not a pipeline
                // VideoRenderer, leaves the renderer untouched.
                if (holder != null && holder.renderThread != null) {
                    GlRendererCallback cb = holder.renderThread.getRenderer();
                    if (cb instanceof VideoRenderer) {
                        ((VideoRenderer) cb).stop();
                    }
                }
            } else if (session.surfaceContext != null && session.surfaceContext.renderer != null) {
                GlRenderer glRenderer = session.surfaceContext.renderer.getRenderer();
                if (glRenderer != null) {
                    // The cast expects the old path's renderer to be a GlVideoRenderer; any other
                    // type throws ClassCastException.
                    GlVideoRenderer vr = (GlVideoRenderer) glRenderer;
                    PlayerLogger.i("GLVideoRenderer", vr.logTag, "updateSurface");
                    // A frame notification is sent both before and after the flag is set.
                    vr.notifyFrameAvailable();
                    // compareAndSet only changes false to true, so a request that is still pending
                    // is left as it is.
                    vr.surfaceUpdateRequested.compareAndSet(false, true);
                    vr.notifyFrameAvailable();
                }
            }
        }
    }
