/*
 * Checked exception whose constructors all append the LIBRARY_VERSION suffix to the message; the
 * cause-only form uses a fixed message.
 */
package com.valdanor.pdd_av_foundation.pddplayercache;

public class ProxyCacheException extends Exception {

    public static final String LIBRARY_VERSION = ". Version: ";

    public ProxyCacheException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error" + LIBRARY_VERSION, cause);
    }
}
