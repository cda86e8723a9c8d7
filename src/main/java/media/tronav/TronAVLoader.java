package media.tronav;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valdanor.core.log.Logger;

import app.shell.ExpConfigShell;
import app.util.StringHelper;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the tronav and tronavx native libraries, recording each success in a volatile flag under
 * double-checked locking on the class, so a failed load is tried again on a later call. loadTronAV
 * loads tronav and then always calls ensureLoaded. When ensureLoaded brings tronavx in itself, it
 * posts LoadSuccessCallback to the calling thread's Looper, or the main Looper if the thread has
 * none, and that callback notifies loadListeners.
 */
public class TronAVLoader {
    public static volatile boolean tronavxLoaded = false, tronavLoaded = false;

    public static boolean loadTronAV() {
        if (!tronavLoaded) {
            synchronized (TronAVLoader.class) {
                if (!tronavLoaded) {
                    tronavLoaded = loadLibrary("tronav");
                }
            }
        }
        ensureLoaded();
        // Reports only the tronav flag; the result of ensureLoaded is ignored here.
        return tronavLoaded;
    }

    public static boolean ensureLoaded() {
        // Once tronavx is loaded, this fast path returns without posting the callback again.
        if (tronavxLoaded) return true;
        synchronized (TronAVLoader.class) {
            if (!tronavxLoaded) {
                tronavxLoaded = loadLibrary("tronavx");
            }
            if (tronavxLoaded) {
                try {
                    // Handler needs a Looper, so a thread without one falls back to the main
                    // Looper. Listeners therefore run later on that thread, not inside this call.
                    final Looper looperx = Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper();
                    new Handler(looperx).post(LoadSuccessCallback.instance);//onLoadSucc
                    Logger.i("TronAVApi", "Post callback called");
                } catch (Throwable e) {
                    Logger.i("TronAVApi", "Post callback failed " + Log.getStackTraceString(e));
                }
            }
        }
        // With the experiment flag on and tronavx still missing, the loop retries the load once
        // and calls ensureLoaded again only when that retry succeeds.
        if (!tronavxLoaded && Boolean.parseBoolean(ExpConfigShell.getInstance().getExpValue("ab_tronav_download_6080", "false"))) {
            for (String k : Collections.singletonList("tronavx")) {
                Logger.i("TronAVApi", "checkAndFetchSo onReady " + k);
                if (loadLibrary(k)) ensureLoaded();
            }
        }
        return tronavxLoaded;
    }

    /**
     * Catches Throwable, so any error from System.loadLibrary becomes a false return after its
     * stack trace is logged.
     */
    public static boolean loadLibrary(String type) {
        try {
            System.loadLibrary(type);
            Logger.i("TronAVApi", type + " load succ");
            return true;
        } catch (Throwable t) {
            Logger.i("TronAVApi", StringHelper.joinTwo(type, " load failed:").append(Log.getStackTraceString(t)).toString());
        }
        return false;
    }

    /**
     * Read by LoadSuccessCallback on the Looper thread; the copy-on-write list lets registration
     * happen from other threads during that iteration.
     */
    public static final CopyOnWriteArrayList<LoadListener> loadListeners = new CopyOnWriteArrayList<>();

    public interface LoadListener {
        void onLoadSuccess();

    }
}
