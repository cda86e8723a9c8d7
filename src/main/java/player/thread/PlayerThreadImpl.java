/*
 * Owns the handlers a player posts work to: one on the main looper, one on the creating thread's
 * looper and a dedicated handler thread with its own handler, all built in the constructor.
 * release() drops pending work on each handler and quits the handler thread, taking a separate
 * lock for each field, and finalize() calls it too. Because release() sets each field to null,
 * code that posts through these handlers must check for null afterwards.
 */
package player.thread;

import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.concurrent.locks.ReentrantLock;

public class PlayerThreadImpl implements PlayerThread {
    public String tag = hashCode() + "";
    /**
     * Fair locks hand the lock to waiting threads in arrival order.
     */
    public ReentrantLock subThreadLock = new ReentrantLock(true);
    public ReentrantLock loopHandlerLock = new ReentrantLock(true);
    public ReentrantLock mainHandlerLock = new ReentrantLock(true);
    // 标识对象是否释放
    public volatile boolean released = false;
    public boolean workThreadOpt;
    public boolean removeMainMessage;
    @Nullable
    public ThreadHandler mainHandler;
    @Nullable
    public ThreadHandler loopHandler;
    @Nullable
    public HandlerThread subThread;
    @Nullable
    public ThreadHandler subHandler;

    public PlayerThreadImpl() {
        this.workThreadOpt = InnerPlayerGreyUtil.isABWithMemCache("ab_workthread_opt_0641", false);
        this.removeMainMessage = InnerPlayerGreyUtil.isABWithMemCache("ab_remove_main_message_0642", false);
        PlayerLogger.i("PlayerThreadImpl", tag, "constructor ");
        mainHandler = HandlerBuilder.createWithLooper(ThreadBiz.AVSDK, Looper.getMainLooper()).build();
        // A thread without a looper, such as a plain worker thread, falls back to the main looper.
        loopHandler = HandlerBuilder.createWithLooper(ThreadBiz.AVSDK, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()).build();

        if (subThread == null) {
            subThread = ThreadPoolDelegate.InstanceHolder.INSTANCE.createHandlerThread(SubThreadBiz.PlayerSdk);
            subHandler = HandlerBuilder.createWithLooper(ThreadBiz.AVSDK, subThread.getLooper()).build();
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once; otherwise it is posted and runs later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadPoolDelegate.InstanceHolder.INSTANCE.delegate.postToMain(ThreadBiz.AVSDK, "PlayerThreadImpl#runOnUIThread", runnable);
        } else {
            runnable.run();
        }
    }

    public final void release() {
        PlayerLogger.i("PlayerThreadImpl", tag, "doRelease");
        if (workThreadOpt) {
            // The released flag is set only when the workThreadOpt flag is on.
            released = true;
        }
        try {
            mainHandlerLock.lock();
            if (mainHandler != null) {
                // A null token removes every pending callback and message on this handler.
                mainHandler.handler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
        } finally {
            mainHandlerLock.unlock();
        }

        try {
            loopHandlerLock.lock();
            if (loopHandler != null) {
                loopHandler.handler.removeCallbacksAndMessages(null);
                loopHandler = null;
            }
        } finally {
            loopHandlerLock.unlock();
        }

        try {
            subThreadLock.lock();
            if (subHandler != null) {
                subHandler.handler.removeCallbacksAndMessages(null);
                subHandler = null;
            }
            if (subThread != null) {
                // Quitting stops the thread's looper; the fields are then nulled, so a repeated
                // release() only logs.
                subThread.quit();
                subThread = null;
                PlayerLogger.i("PlayerThreadImpl", tag, "doRelease end");
            }
        } finally {
            subThreadLock.unlock();
        }
    }

    @Override
    public void finalize() throws Throwable {
        PlayerLogger.i("PlayerThreadImpl", tag, "finalize");
        // This runs cleanup if release() was never called; an earlier release() leaves it nothing
        // to do but log.
        release();
        super.finalize();
    }
}
