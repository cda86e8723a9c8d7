/*
 * Configures the base EGL render thread from runtime flags before it runs: a debug-log switch, a
 * wait timeout and a frame interval, each parsed with a fallback. It also keeps the EGL context
 * across pauses.
 */
package app.player.render.gl;

import android.annotation.SuppressLint;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.shell.ExpConfigShell;
import app.shell.FlowControlShell;
import app.shell.NumberShell;
import gl.renderer.egl.EglRenderHelper;

public class GLRenderThread extends gl.renderer.egl.GLRenderThread {
    @SuppressLint({"NewThread"})
    public GLRenderThread(VideoRenderer renderer, EglRenderHelper eglHelper, String name) {
        super(renderer, eglHelper, name);

        this.debugLog = FlowControlShell.getInstance().isFlowControl("ab_enable_gl_thread_log", false);
        // The string default and the parse default match, 0 here and 300 below, so an absent
        // config and a failed parse give the same value.
        this.waitTimeout = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("player_base.thread_wait_time", "0"), 0);
        this.interval = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("gl_log_frame_freq_0627", "300"), 300);

        this.preserveEGLContextOnPause = true;

        PlayerLogger.i("GLRenderThreadV2", logTag, new StringBuilder("mEnableGLThreadLog=")
                .append(debugLog).append(", mWaitTime=").append(waitTimeout)
                .append(", mGLLogFrameFreq=").append(interval).toString());
    }
}
