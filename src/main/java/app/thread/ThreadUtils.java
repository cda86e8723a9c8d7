/*
 * Static helpers that run work either on the main thread through a Handler or on a shared pool,
 * where each task is wrapped in a PriorityRunnable.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ThreadPoolExecutor backgroundExecutor;

    public ThreadUtils() {
    }

    /**
     * Can be called from any thread; the runnable executes later on the main looper.
     */
    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Same as postToMain. */
    public static void post(Runnable runnable) {
        postToMain(runnable);
    }

    public static void postToBackground(Runnable runnable) {
        // Background tasks run at the Android background thread priority.
        backgroundExecutor.execute(new PriorityRunnable(Process.THREAD_PRIORITY_BACKGROUND, runnable));
    }

    static {
        int processors = Runtime.getRuntime().availableProcessors();
        // The core size equals the CPU count and the maximum is at least 4. With an unbounded
        // LinkedBlockingQueue the pool never grows past the core size: with 8 cores there are 8
        // threads, and further tasks wait in the queue.
        backgroundExecutor = new ThreadPoolExecutor(processors, Math.max(processors, 4), 1L, TimeUnit.SECONDS, new LinkedBlockingQueue());
    }
}
