/*
 * Main-thread step that reports the first displayed frame to the handler's ViewListener. It
 * carries the wall-clock and elapsed-realtime stamps taken by FirstFrameSwapTask.
 */
package app.video.render.state;

import android.view.View;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import java.lang.ref.WeakReference;

public class FirstFrameDisplayTask implements Runnable {

    public final ViewStateHandler handler;

    public final View view;

    public final long wallTimeMs;

    public final long elapsedTimeMs;

    public FirstFrameDisplayTask(ViewStateHandler handler, View view, long wallTimeMs, long elapsedTimeMs) {
        this.handler = handler;
        this.view = view;
        this.wallTimeMs = wallTimeMs;
        this.elapsedTimeMs = elapsedTimeMs;
    }

    @Override
    public void run() {
        PlayerLogger.i("ViewStateHandler", handler.tag, "first frame displayed");

        // The listener is read when the task runs, not when it is posted. Nothing happens if no
        // listener is set or it was collected.
        WeakReference<ViewListener> listener = handler.listener;
        if (listener != null) {
            ViewListener vListener = listener.get();
            if (vListener != null) {
                vListener.onFirstFrameDisplayed(view, wallTimeMs, elapsedTimeMs);
            }
        }
    }
}
