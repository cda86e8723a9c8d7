package com.valdanor.tormero.report.crashlytics;

/**
 * The app's crash handling entry: one instance, and the crash report address it reads from the
 * remote config "apm.url_config".
 */
public class PDDCrashHandler {
    /**
     * The holder class loads on first access to instance, so the one handler is built lazily and
     * only once.
     */
    public static class Holder {
        public static final PDDCrashHandler instance = new PDDCrashHandler();
    }

    /** Where crash and ANR reports go in release builds, and in the others. */
    public static class PapmUrlConfig {
        public String releaseDemetonUrl;
        public String nonReleaseDemetonUrl;
    }
}
