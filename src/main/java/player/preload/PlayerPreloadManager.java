/*
 * Lazily created singleton that owns the native preloader and the task queue for its calls. The
 * constructor reads a timeout, posts InitPreloaderTask and adds a network listener. Later work
 * goes through runWhenReady, which wraps each task in InitCheckTask so it is skipped while no
 * preloader exists. syncGetValue builds on runWhenReady to compute a value on the executor and
 * block the caller for up to timeoutMs. Listener collections are concurrent, so callbacks can
 * iterate them while they change.
 */
package player.preload;

import android.util.Log;

import androidx.annotation.Nullable;

import com.media.tronplayer.preload.TronPreloader;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.BusinessConfig;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.TaskQueue;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;

import app.shell.ExpConfigShell;
import app.shell.FlowControlShell;
import app.shell.ListenerService;
import app.shell.ListenerShell;
import app.shell.NumberShell;
import app.shell.TrackerHost;
import app.util.StringHelper;
import player.callback.BundleEventListener;
import player.callback.TaggedEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PlayerPreloadManager implements TrackerHost {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager.
     */
    public static volatile PlayerPreloadManager instance;
    /**
     * Listeners keyed by media URL. PreloadCacheCallback notifies the list for a URL when caching
     * of that URL ends.
     */
    public final ConcurrentHashMap<String, CopyOnWriteArrayList<TaggedEventListener>> callbacksByUrl = new ConcurrentHashMap();
    @Nullable
    public TaskQueue executor;
    public TronPreloader preloader;
    public BusinessConfig businessConfig;
    /**
     * Maximum wait of syncGetValue in milliseconds. It comes from experiment
     * player_state_time_out_5860, with 1000 as the fallback.
     */
    public int timeoutMs;
    /**
     * -1 when nothing is pending; 0 or 1 is a deferred request to disable or enable the preload
     * callback.
     */
    public volatile int preloadCallbackState;
    public List<BundleEventListener> stateCallbacks;

    public PlayerPreloadManager() {
        FlowControlShell.getInstance().isFlowControl("ab_enable_host_preload_5410", true);
        this.timeoutMs = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpValue("player_state_time_out_5860", "1000"), 1000);
        this.preloadCallbackState = -1;
        this.stateCallbacks = new CopyOnWriteArrayList();
        PlayerLogger.i("PlayerPreloadManager", "", "Preloader use SmartExecutor");
        this.executor = ThreadPoolDelegate.InstanceHolder.INSTANCE.getSubThreadHandler(SubThreadBiz.PlayerPreloader);
        // Initialization is asynchronous: preloader stays null until this task runs on the
        // executor.
        this.executor.post("PlayerPreload#initPreloader", new InitPreloaderTask(this));
        PlayerLogger.i("PlayerPreloadManager", "", "registerApp");
        ListenerShell listenerShell = ListenerShell.getInstance();
        NetworkChangeListener listener = new NetworkChangeListener();
        listenerShell.ensureService();
        ListenerService service = listenerShell.service;
        if (service != null) {
            service.addListener(listener);
        }
    }

    public static PlayerPreloadManager getInstance() {
        if (instance == null) {
            synchronized (PlayerPreloadManager.class) {
                // Checked again under the lock so two threads racing past the first check still
                // create only one manager.
                if (instance == null) {
                    instance = new PlayerPreloadManager();
                }
            }
        }
        return instance;
    }

    // Runs the task on the preloader executor, or inline when there is no executor
    public void runWhenReady(Runnable runnable) {
        TaskQueue executor = this.executor;
        if (executor != null) {
            executor.post("PlayerPreload#runWork", new InitCheckTask(this, runnable));
        } else {
            // Without an executor, the same null check InitCheckTask does is made inline and the
            // task runs on the caller's thread.
            if (this.preloader == null) {
                PlayerLogger.e("PlayerPreloadManager", "TronPreloader", "tron preloader not inited");
                return;
            }
            runnable.run();
        }
    }

    /**
     * Uses exactly one value, checked in the order long, float, string; an option with none of
     * them is ignored. The preloader must already be non-null.
     */
    public final void applyOption(PlayerOption option) {
        if (option != null) {
            if (option.longVal != null) {
                this.preloader.setOption(option.category, option.optName, option.longVal.longValue());
            } else if (option.floatVal != null) {
                this.preloader.setOption(option.category, option.optName, option.floatVal.floatValue());
            } else if (option.stringVal != null) {
                this.preloader.setOption(option.category, option.optName, option.stringVal);
            }
        }
    }

    @Nullable
    public final <T> T syncGetValue(Callable<T> getter) {
        List<T> result = new ArrayList<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        runWhenReady(new SyncValueTask(getter, result, countDownLatch));
        try {
            // The boolean result of await is ignored; whether a value arrived is judged from the
            // list instead.
            countDownLatch.await((long) this.timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            PlayerLogger.i("PlayerPreloadManager", "", StringHelper.builderFrom("exception ").append(Log.getStackTraceString(e)).toString());
            return null;
        }
        if (!result.isEmpty()) {
            return result.get(0);
        }
        return null;
    }
}
