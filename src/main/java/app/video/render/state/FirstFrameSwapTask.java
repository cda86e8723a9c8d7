/*
 * Task queued through the renderer's postTask by ViewStateHandler.setNeedRenderNotify. When it
 * runs, it stamps the moment with both clocks and marks the GL renderer's source as ready. It then
 * posts a FirstFrameDisplayTask with those stamps to the main thread.
 */
package app.video.render.state;

import android.os.SystemClock;
import android.view.View;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import media.player.render.gl.GlVideoRenderer;
import media.player.render.gl.RenderCallback;

public final class FirstFrameSwapTask implements Runnable {


    public final View view;
    public final ViewStateHandler stateHandler;

    @Override
    public final void run() {
        PlayerLogger.i("ViewStateHandler", stateHandler.tag, "first frame swap");
        // Both stamps are taken before the ready flag is set, so they mark when this task ran, not
        // when the listener is called.
        final long t1 = System.currentTimeMillis();
        final long t2 = SystemClock.elapsedRealtime();
        RenderCallback renderer = stateHandler.renderer;
        if (renderer != null && renderer.getRenderer() != null) {
            // The ready flag stays set until setFirstFrameDecoded(false) resets it.
            GlVideoRenderer videoRenderer = (GlVideoRenderer) stateHandler.renderer.getRenderer();
            //首帧渲染才设置为ready
            videoRenderer.sourceReady.set(true);
            PlayerLogger.i("GLVideoRenderer", videoRenderer.logTag, "notifyFirstFrameDisplayed");
        }

        ThreadPoolDelegate.InstanceHolder.INSTANCE.delegate.postToMain(ThreadBiz.AVSDK,
                "ViewStateHandler#setNeedRenderNotify",
                new FirstFrameDisplayTask(stateHandler, view, t1, t2));
    }

    public FirstFrameSwapTask(ViewStateHandler stateHandler, View view) {
        this.stateHandler = stateHandler;
        this.view = view;
    }
}
