/*
 * Gives each business key (ThreadBiz) or sub-key (SubThreadBiz) its own thread pools,
 * HandlerThreads and main-looper handlers, creating each one on first request and caching most of
 * them in maps. Pools and queues are BizThreadPool instances, whose getExecutor exposes the
 * ExecutorService that does the work. Immediate work goes through two fixed Reserved pools and
 * delayed work through one scheduled executor. Main-thread posting goes through the single
 * main-looper handler. The HashMap caches are each guarded by one lock. The ConcurrentHashMap
 * caches use putIfAbsent and then re-read the map, so racing callers end up with the same
 * instance.
 */
package com.valdanor.pinduoduo.scheduling;

import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * 统一线程池管理实现
 * 负责线程池的创建、管理和复用
 */
public class ThreadPoolManagerImpl implements ThreadManager {
    
    /**
     * Reserved pool with core and max of 12, shared by getReservedExecutor and executeReserved.
     */
    @NonNull
    public final BizThreadPool taskExecutor;
    /**
     * Single scheduler behind scheduleTask and scheduleWithUnit for every biz.
     */
    @NonNull
    public final ScheduledBizExecutor scheduledExecutor;
    /**
     * Built with the same Reserved 12/12 arguments as taskExecutor but a separate instance; it
     * backs execute.
     */
    @NonNull
    public final BizThreadPool singleExecutor;
    @NonNull
    private final Map<ThreadBiz, ThreadHandler> handlerPool = new HashMap<>();
    /**
     * Plain HashMap, so it is only read or written inside the synchronized getSubThreadExecutor,
     * which locks on this manager.
     */
    @NonNull
    public final Map<SubThreadBiz, ThreadExecutor> executorPool = new HashMap<>();
    /**
     * Concurrent map filled without a lock by getSubThreadHandler.
     */
    @NonNull
    public final ConcurrentHashMap<SubThreadBiz, TaskQueue> taskQueuePool = new ConcurrentHashMap<>();
    /**
     * Guarded together with handlerThreadRefs by synchronizing on this map in getHandlerThread.
     */
    @NonNull
    public final Map<ThreadBiz, HandlerThread> handlerThreadPool = new HashMap<>();
    /**
     * Guarded by synchronizing on this map; shared by getSubHandlerThread and
     * acquireHandlerThread, so both return the same thread for a sub biz.
     */
    @NonNull
    public final Map<SubThreadBiz, HandlerThread> subHandlerThreadPool = new HashMap<>();
    /**
     * Per-biz set of task names that have asked for the biz HandlerThread; a name asked for twice
     * is stored once.
     */
    @NonNull
    public final Map<ThreadBiz, Set<String>> handlerThreadRefs = new HashMap<>();
    /**
     * Per-sub-biz set of task names filled by acquireHandlerThread under the subHandlerThreadPool
     * lock.
     */
    @NonNull
    public final Map<SubThreadBiz, Set<String>> subHandlerThreadRefs = new HashMap<>();
    @NonNull
    private final Map<SubThreadBiz, Set<String>> subBizTaskRefs = new HashMap<>();
    @NonNull
    private final Map<ThreadBiz, Set<String>> bizTaskRefs = new HashMap<>();
    /**
     * Main-looper handler behind postToMain, postDelayed and removeCallbacks, so removeCallbacks
     * only reaches tasks posted through those two methods.
     */
    @NonNull
    public final ThreadHandler handler;

    /**
     * Builds the shared executors and the main handler eagerly; everything else is created on
     * demand.
     */
    public ThreadPoolManagerImpl() {
        taskExecutor = new BizThreadPool(ThreadBiz.Reserved, null, 12, 12);
        singleExecutor = new BizThreadPool(ThreadBiz.Reserved, null, 12, 12);
        scheduledExecutor = new ScheduledBizExecutor(ThreadBiz.Reserved);
        handler = new ThreadHandler(ThreadBiz.Reserved, Looper.getMainLooper());
    }

    @Override
    @Deprecated
    public @NonNull ThreadHandler getHandler(@NonNull ThreadBiz biz) {
        // Cache owned by DefaultHandlerFactory, so a handler obtained here is shared with any
        // other user of that map.
        ConcurrentHashMap<ThreadBiz, ThreadHandler> handlers = DefaultHandlerFactory.mainInstances;
        ThreadHandler cached = handlers.get(biz);
        if (cached == null) {
            // putIfAbsent plus a re-read means that when two threads race, both return the
            // instance that won; the loser's freshly built handler is dropped.
            handlers.putIfAbsent(biz, new ThreadHandler(biz, Looper.getMainLooper()));
            cached = handlers.get(biz);
        }
        return cached;
    }

    @Override
    @Deprecated
    public @NonNull ThreadHandler getBackgroundHandler(@NonNull ThreadBiz biz) {
        // Same get, putIfAbsent, re-read pattern as getHandler, but the handler is bound to the
        // looper in DefaultHandlerFactory.BackgroundLooperHolder.
        ConcurrentHashMap<ThreadBiz, ThreadHandler> handlers = DefaultHandlerFactory.backgroundInstances;
        ThreadHandler cached = handlers.get(biz);
        if (cached == null) {
            handlers.putIfAbsent(biz, new ThreadHandler(biz, DefaultHandlerFactory.BackgroundLooperHolder.looper));
            cached = handlers.get(biz);
        }
        return cached;
    }

    @Override
    public @NonNull ScheduledFuture<?> scheduleTask(@NonNull ThreadBiz biz, @NonNull String taskName, @NonNull Runnable task, long delayMs) {
        // Every biz and task name lands on the same scheduled executor; delayMs is read as
        // milliseconds, so 1500 means 1.5 seconds.
        ScheduledExecutorService executor = scheduledExecutor.getExecutor();
        return executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void execute(@NonNull ThreadBiz biz, @NonNull String taskName, @NonNull Runnable task) {
        ExecutorService executor = singleExecutor.getExecutor();
        executor.execute(task);
    }

    @Override
    public @NonNull HandlerThread getHandlerThread(@NonNull ThreadBiz biz, @NonNull String taskName) {
        // One lock covers both the thread map and the reference map, so a thread is created and
        // started at most once per biz.
        synchronized (handlerThreadPool) {
            HandlerThread thread = handlerThreadPool.get(biz);
            if (thread == null) {
                // The thread is named after the biz constant alone and is started right after it
                // is cached.
                thread = new HandlerThread(biz.name());
                handlerThreadPool.put(biz, thread);
                thread.start();
            }
            Set<String> refs = handlerThreadRefs.get(biz);
            if (refs == null) {
                refs = new HashSet<>();
                handlerThreadRefs.put(biz, refs);
            }
            // Records which task names use this thread; nothing here removes names or quits the
            // thread.
            refs.add(taskName);
            return thread;
        }
    }

    @Override
    @Deprecated
    public @NonNull ThreadHandler createHandler(@NonNull ThreadBiz biz, @NonNull Looper looper, boolean async) {
        // Returns a new handler on every call; the biz is not passed to the ThreadHandler
        // constructor.
        return new ThreadHandler(looper, async);
    }

    @Override
    public @NonNull ThreadHandler createHandlerOnLooper(@NonNull ThreadBiz biz, @NonNull Looper looper) {
        // Not cached, so each call gives a separate handler on the same looper.
        return new ThreadHandler(biz, looper);
    }

    @Override
    public @NonNull synchronized ThreadExecutor getSubThreadExecutor(@NonNull SubThreadBiz subBiz) {
        // Treats both a missing key and a stored null as absent before building an executor.
        if (!executorPool.containsKey(subBiz) || executorPool.get(subBiz) == null) {
            ThreadExecutor executor;
            
            // Each listed sub biz gets a pool with core and max of 1, built with the four-argument
            // constructor.
            if (subBiz == SubThreadBiz.Base || subBiz == SubThreadBiz.Face || subBiz == SubThreadBiz.Segment || subBiz == SubThreadBiz.Gesture || subBiz == SubThreadBiz.PhotoTag || subBiz == SubThreadBiz.FaceSwap || subBiz == SubThreadBiz.SegmentHead || subBiz == SubThreadBiz.StartUpSingle || subBiz == SubThreadBiz.InitMeco || subBiz == SubThreadBiz.ChatSyncTask || subBiz == SubThreadBiz.ChatMSQueue || subBiz == SubThreadBiz.Au || subBiz == SubThreadBiz.LiveAPM || subBiz == SubThreadBiz.MarketPush || subBiz == SubThreadBiz.PxqCommon || subBiz == SubThreadBiz.MooreCommon || subBiz == SubThreadBiz.EffectDownload || subBiz == SubThreadBiz.IPCInvokerBindService || subBiz == SubThreadBiz.JsApiWorker || subBiz == SubThreadBiz.EffectNativeMonitor || subBiz == SubThreadBiz.SegmentBody) {
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 1, 1);
            } else if (subBiz == SubThreadBiz.IrisCall || subBiz == SubThreadBiz.IrisChain || subBiz == SubThreadBiz.IrisDispatcher || subBiz == SubThreadBiz.IrisMultiPointOutputStream) {
                // Core 0, max Integer.MAX_VALUE and a SynchronousQueue, the hand-off configuration
                // of ThreadPoolExecutor.
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 0, Integer.MAX_VALUE, new SynchronousQueue<>());
            } else if (subBiz == SubThreadBiz.HybridCallNative) {
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 1, 1);
            } else if (subBiz == SubThreadBiz.MecoDexOptimizer) {
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 1, 1, new LinkedBlockingQueue<>());
            } else if (subBiz == SubThreadBiz.FloatWindow) {
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 1, 1, new LinkedBlockingQueue<>());
            } else if (subBiz == SubThreadBiz.VitaManager || subBiz == SubThreadBiz.VitaFetcher || subBiz == SubThreadBiz.MangoFetcher) {
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 1, 1, new LinkedBlockingQueue<>());
            } else if (subBiz == SubThreadBiz.GalerieUpload) {
                // The trailing 30L is passed as an extra argument alongside a 10/10 pool and an
                // unbounded LinkedBlockingQueue, and the following branches use the same shape
                // with 3, 6, 8 and 16 threads.
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 10, 10, 30L, new LinkedBlockingQueue<>());
            } else if (subBiz == SubThreadBiz.PlayerSdk) {
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 3, 3, 30L, new LinkedBlockingQueue<>());
            } else if (subBiz == SubThreadBiz.GaleriePartTask) {
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 6, 6, 30L, new LinkedBlockingQueue<>());
            } else if (subBiz == SubThreadBiz.PlayerRelease || subBiz == SubThreadBiz.Test) {
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 8, 8, 30L, new LinkedBlockingQueue<>());
            } else if (subBiz == SubThreadBiz.PapmWorker) {
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 16, 16, 30L, new LinkedBlockingQueue<>());
            } else if (subBiz == SubThreadBiz.IPCInvokerC || subBiz == SubThreadBiz.IPCInvokerS) {
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 1, 1, new LinkedBlockingQueue<>());
            } else {
                // Any sub biz not named above falls back to a 1/1 pool.
                executor = new BizThreadPool(subBiz.getParent(), subBiz, 1, 1);
            }
            executorPool.put(subBiz, executor);
        }
        
        ThreadExecutor executor = executorPool.get(subBiz);
        // The entry was stored under the same lock just above, so the get normally returns it; the
        // recursive call re-enters the lock because Java monitors are reentrant.
        return executor != null ? executor : getSubThreadExecutor(subBiz);
    }

    @Override
    public @NonNull TaskQueue getSubThreadHandler(@NonNull SubThreadBiz subBiz) {
        // Lock-free fast path; only a missing entry triggers construction.
        TaskQueue queue = taskQueuePool.get(subBiz);
        if (queue == null) {
            TaskQueue newQueue;
            
            // Pool sizes are chosen by the ordinal of the sub biz
            switch (subBiz.ordinal()) {
                case 2:
                case 31:
                case 32:
                case 33:
                case 34:
                case 36:
                case 40:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 70:
                case 71:
                case 72:
                case 73:
                case 78:
                case 83:
                case 84:
                case 85:
                case 91:
                case 92:
                case 93:
                case 98:
                case 100:
                case 101:
                case 102:
                case 106:
                case 111:
                case 112:
                case 118:
                    // Ordinal 2, for example, gets a 1/1 pool.
                    newQueue = new BizThreadPool(subBiz.getParent(), subBiz, 1, 1);
                    break;
                
                case 53:
                case 54:
                case 55:
                case 56:
                case 74:
                    newQueue = new BizThreadPool(subBiz.getParent(), subBiz, 10, 10);
                    break;
                
                case 10:
                case 97:
                case 105:
                    newQueue = new BizThreadPool(subBiz.getParent(), subBiz, 8, 8);
                    break;
                
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 35:
                case 113:
                    newQueue = new BizThreadPool(subBiz.getParent(), subBiz, 5, 5);
                    break;
                
                case 9:
                case 76:
                case 77:
                    newQueue = new BizThreadPool(subBiz.getParent(), subBiz, 3, 3);
                    break;
                
                case 75:
                    newQueue = new BizThreadPool(subBiz.getParent(), subBiz, 6, 6);
                    break;
                
                case 79:
                    newQueue = new BizThreadPool(subBiz.getParent(), subBiz, 16, 16);
                    break;
                
                case 103:
                    newQueue = new BizThreadPool(subBiz.getParent(), subBiz, 2, 2);
                    break;
                
                case 104:
                    newQueue = new BizThreadPool(subBiz.getParent(), subBiz, 12, 12);
                    break;
                
                case 61:
                    // Core 0 and max Integer.MAX_VALUE, unlike every other branch of this switch.
                    newQueue = new BizThreadPool(subBiz.getParent(), subBiz, 0, Integer.MAX_VALUE);
                    break;
                
                default:
                    int defaultState = ThreadPoolConstants.DEFAULT_STATE;
                    // Any ordinal not listed gets a 1/1 pool.
                    newQueue = new BizThreadPool(subBiz.getParent(), subBiz, 1, 1);
                    break;
            }
            
            // Two threads may both reach here with new pools; putIfAbsent keeps the first and the
            // re-read returns it, so every caller gets the same queue.
            taskQueuePool.putIfAbsent(subBiz, newQueue);
            queue = taskQueuePool.get(subBiz);
        }
        
        return queue;
    }

    @Override
    public void postToMain(@NonNull ThreadBiz biz, @NonNull String taskName, @NonNull Runnable task) {
        // The biz and task name do not affect routing; every task goes to the one main-looper
        // handler.
        handler.handler.post(task);
    }

    @Override
    public @NonNull HandlerThread createHandlerThread(@NonNull SubThreadBiz subBiz) {
        // A new, already started thread on every call, named "Parent#Sub"; it is not cached, so
        // only the caller holds it.
        HandlerThread thread = new HandlerThread(subBiz.getParent().name() + "#" + subBiz.name());
        thread.start();
        return thread;
    }

    @Override
    public @NonNull ScheduledFuture<?> scheduleWithUnit(@NonNull ThreadBiz biz, @NonNull String taskName, @NonNull Runnable task, long delay, @NonNull TimeUnit unit) {
        // Same scheduler as scheduleTask, but the caller picks the unit, so delay 2 with SECONDS
        // means 2000 ms.
        ScheduledExecutorService executor = scheduledExecutor.getExecutor();
        return executor.schedule(task, delay, unit);
    }

    @Override
    public void postDelayed(@NonNull ThreadBiz biz, @NonNull String taskName, @NonNull Runnable task, long delayMs) {
        // Runs on the main looper after delayMs; it can be cancelled through removeCallbacks with
        // the same Runnable.
        handler.handler.postDelayed(task, delayMs);
    }

    @Override
    @Deprecated
    public @NonNull HandlerThread getSubHandlerThread(@NonNull SubThreadBiz subBiz, boolean start) {
        synchronized (subHandlerThreadPool) {
            HandlerThread thread = subHandlerThreadPool.get(subBiz);
            if (thread == null) {
                // start is consulted only when the thread is first created; a later call with true
                // returns the cached thread as it was created, started or not.
                thread = new HandlerThread(subBiz.getParent().name() + "#" + subBiz.name());
                subHandlerThreadPool.put(subBiz, thread);
                if (start) {
                    thread.start();
                }
            }
            return thread;
        }
    }

    @Override
    public void removeCallbacks(@NonNull Runnable task) {
        handler.handler.removeCallbacks(task);
    }

    @Override
    public void postTask(@NonNull SubThreadBiz subBiz, @NonNull String taskName, @NonNull Runnable task, boolean block) {
        // Delegates to the per-sub-biz queue, creating it on first use.
        TaskQueue queue = getSubThreadHandler(subBiz);
        queue.post(taskName, task);
    }

    @Override
    public @NonNull HandlerThread acquireHandlerThread(@NonNull SubThreadBiz subBiz, @NonNull String taskName) {
        synchronized (subHandlerThreadPool) {
            HandlerThread thread = subHandlerThreadPool.get(subBiz);
            // Creates and starts the thread only if neither this method nor getSubHandlerThread
            // has cached one; a thread cached unstarted by getSubHandlerThread(subBiz, false) is
            // returned as is.
            if (thread == null) {
                thread = new HandlerThread(subBiz.getParent().name() + "#" + subBiz.name());
                subHandlerThreadPool.put(subBiz, thread);
                thread.start();
            }
            
            Set<String> refs = subHandlerThreadRefs.get(subBiz);
            if (refs == null) {
                refs = new HashSet<>();
                subHandlerThreadRefs.put(subBiz, refs);
            }
            refs.add(taskName);
            return thread;
        }
    }

    @Override
    public @NonNull ThreadExecutor getReservedExecutor() {
        // Same instance that executeReserved submits to.
        return taskExecutor;
    }

    @Override
    @Deprecated
    public @NonNull ThreadHandler createHandlerWithCallback(@NonNull ThreadBiz biz, @NonNull ThreadHandler.MessageCallback callback) {
        // The MessageCallback is wrapped in CallbackAdapter, which returns true, so
        // Handler.dispatchMessage never falls through to the handler's own handleMessage.
        return new ThreadHandler(biz, Looper.getMainLooper(), callback);
    }

    @Override
    @Deprecated
    public @NonNull HandlerThread getSubHandlerThreadStarted(@NonNull SubThreadBiz trackService) {
        // Passes true, but an entry already cached unstarted stays unstarted.
        return getSubHandlerThread(trackService, true);
    }

    @Override
    @Deprecated
    public @NonNull ThreadHandler createHandlerWithListener(@NonNull ThreadBiz biz, @NonNull ThreadHandler.MessageListener listener) {
        // WeakCallback holds the listener weakly; once it is collected, messages are still
        // consumed but nothing runs.
        return new ThreadHandler(biz, Looper.getMainLooper(), listener);
    }

    @Override
    @Deprecated
    public @NonNull ThreadHandler createHandlerWithLooperCallback(@NonNull ThreadBiz biz, @NonNull Looper looper, @NonNull ThreadHandler.MessageCallback callback) {
        // Like createHandlerWithCallback but on the caller's looper instead of the main looper.
        return new ThreadHandler(biz, looper, callback);
    }

    @Override
    public @NonNull Thread newNamedThread(@NonNull SubThreadBiz subBiz, @NonNull Runnable runnable) {
        // A plain thread, started immediately and not tracked by this manager, named "Parent#Sub".
        Thread thread = new Thread(runnable, subBiz.getParent().name() + "#" + subBiz.name());
        thread.start();
        return thread;
    }

    @Override
    public void executeReserved(@NonNull ThreadBiz biz, @NonNull String taskName, @NonNull Runnable task) {
        // Uses taskExecutor, not the singleExecutor used by execute.
        ExecutorService executor = taskExecutor.getExecutor();
        executor.execute(task);
    }

    @Override
    @Deprecated
    public @NonNull ThreadHandler createMainHandler(@NonNull ThreadBiz biz) {
        // A new main-looper handler on every call, unlike getHandler, which caches one per biz.
        return new ThreadHandler(biz, Looper.getMainLooper());
    }
}
