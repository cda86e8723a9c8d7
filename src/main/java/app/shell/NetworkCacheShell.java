/*
 * Singleton whose cache query has no backing implementation: getCacheState always reports the
 * missing implementation and returns -1.
 */
package app.shell;

import app.obtedor.util.PapmUtils;

public class NetworkCacheShell {

    public static volatile NetworkCacheShell instance;

    public static NetworkCacheShell getInstance() {
        if (instance == null)
            synchronized (NetworkCacheShell.class) {
                if (instance == null) {
                    instance = new NetworkCacheShell();
                }
            }
        return instance;
    }

    public int getCacheState() {
        reportMissingImpl();
        // -1 is the only value this method ever returns, so it carries no cache state.
        return -1;
    }

    public final void reportMissingImpl() {
        PapmUtils.reportTrackError("error_interface_no_impl");
        LoggerShell.getInstance().logInfo("NetworkCacheUtilsShell", "no impl");
    }
}
