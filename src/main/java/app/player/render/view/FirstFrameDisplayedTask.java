/*
 * Main-thread step of the first-frame chain. It logs the display, then calls the handler's
 * listener with the view and the wall-clock and elapsed-realtime values that FirstFrameSwapTask
 * recorded.
 */
package app.player.render.view;

import android.view.View;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import java.lang.ref.WeakReference;

public class FirstFrameDisplayedTask implements Runnable {

  public final ViewStateHandler handler;
  public final View view;
  public final long swapWallTime;
  public final long swapElapsedTime;

  public FirstFrameDisplayedTask(ViewStateHandler handler, View view, long swapWallTime, long swapElapsedTime) {
    this.handler = handler;
    this.view = view;
    this.swapWallTime = swapWallTime;
    this.swapElapsedTime = swapElapsedTime;
  }

  @Override
  public void run() {
    PlayerLogger.i("ViewStateHandlerV2", handler.logTag, "first frame displayed");
    // The listener is optional and held weakly, so a missing reference or a collected listener
    // ends the task silently.
    WeakReference<FirstFrameDisplayListener> listenerRef = handler.listener;
    if (listenerRef != null) {
      FirstFrameDisplayListener listener = listenerRef.get();
      if (listener != null) {
        listener.onFirstFrameDisplayed(view, swapWallTime, swapElapsedTime);
      }
    }
  }
}
