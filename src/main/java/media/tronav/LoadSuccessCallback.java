package media.tronav;

import com.valdanor.core.log.Logger;

import java.util.Iterator;

/**
 * Shared Runnable that TronAVLoader posts after tronavx loads. It calls each registered
 * LoadListener by iterating a snapshot of the copy-on-write list, so listeners added meanwhile are
 * not called this round.
 */
public final class LoadSuccessCallback implements Runnable {
    public static final LoadSuccessCallback instance = new LoadSuccessCallback();

    @Override
    public final void run() {
        boolean spireFactoryFailureReleaseBuild = TronAVLoader.tronavxLoaded;
        Logger.i("TronAVApi", "onLoadSucc called");
        Iterator<TronAVLoader.LoadListener> it = TronAVLoader.loadListeners.iterator();
        while (it.hasNext()) {
            TronAVLoader.LoadListener l = it.next();
            l.onLoadSuccess();
        }
    }
}
