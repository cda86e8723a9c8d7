/*
 * Runs on the GL thread once the surface is ready after the first decoded frame. It records both
 * clocks, tells the renderer the first frame was swapped, and posts FirstFrameDisplayedTask to the
 * main thread carrying those times.
 */
package app.player.render.view;

import android.os.SystemClock;
import android.view.View;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.player.render.gl.VideoRenderer;

/**
 * 首帧交换任务：通知渲染器帧已交换，然后投递首帧显示任务
 */
public final class FirstFrameSwapTask implements Runnable {
  public final ViewStateHandler handler;
  public final View view;

  @Override
  public final void run() {
    ViewStateHandler handler = this.handler;
    View view = this.view;
    PlayerLogger.i("ViewStateHandlerV2", handler.logTag, "first frame swap");
    // The times are taken before onFirstFrameSwap and before the post, so the listener gets the
    // moment this task ran rather than the moment the main thread picked the work up.
    long wallTime = System.currentTimeMillis();
    long elapsedTime = SystemClock.elapsedRealtime();

    // 通知渲染器帧已交换
    VideoRenderer renderer = handler.getRenderer();
    if (renderer != null) {
      renderer.onFirstFrameSwap();
    }

    // 投递首帧显示回调任务
    ThreadPoolDelegate.Holder.INSTANCE.executor.postToMain(ThreadBiz.AVSDK, "ViewStateHandler#setNeedRenderNotify",
        new FirstFrameDisplayedTask(handler, view, wallTime, elapsedTime));
  }

  public FirstFrameSwapTask(ViewStateHandler handler, View view) {
    this.handler = handler;
    this.view = view;
  }
}
