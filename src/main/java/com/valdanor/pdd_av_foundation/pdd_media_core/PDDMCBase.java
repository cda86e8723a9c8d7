package com.valdanor.pdd_av_foundation.pdd_media_core;

import com.valdanor.core.log.Logger;

/**
 * Base of the media core: loads its native player library for the player classes.
 */
public class PDDMCBase {

    /**
     * Loads the player's native library once per process; a failed load is tried again on the
     * next call, and its code stays readable for the load report.
     */
    public static class TronApi {
        /** No load failed yet. */
        public static final int LOAD_OK = 0;
        /** The library is not on this device, or could not be linked. */
        public static final int LOAD_LINK_FAILED = 1;
        /** Loading was refused (a security manager or a bad library). */
        public static final int LOAD_REFUSED = 2;

        /**
         * This is only ever set to true, so after a successful load later calls return at once.
         */
        private static volatile boolean loaded;
        private static volatile int loadFailedCode = LOAD_OK;

        /**
         * Synchronized, so two threads never load the library at the same time.
         */
        public static synchronized boolean loadTronLib() {
            if (!loaded) {
                try {
                    // On failure, loaded stays false and the code holds the last failure until a
                    // load succeeds.
                    System.loadLibrary("tronplayer");
                    loaded = true;
                    loadFailedCode = LOAD_OK;
                } catch (UnsatisfiedLinkError e) {
                    loadFailedCode = LOAD_LINK_FAILED;
                    Logger.w("PDDMCBase", "load tronplayer failed: " + e.getMessage());
                } catch (Throwable e) {
                    // Anything other than a link error, such as a SecurityException, ends up here.
                    // The more specific catch must stay first, or the code does not compile.
                    loadFailedCode = LOAD_REFUSED;
                    Logger.w("PDDMCBase", "load tronplayer refused: " + e.getMessage());
                }
            }
            return loaded;
        }

        public static int getLoadFailedCode() {
            return loadFailedCode;
        }
    }
}
