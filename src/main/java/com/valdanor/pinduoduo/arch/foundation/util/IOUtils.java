package com.valdanor.pinduoduo.arch.foundation.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of the foundation.
 */
public final class IOUtils {
    private IOUtils() {
    }

    /** Closes without throwing; null is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a runtime exception from close still propagates.
                closeable.close();
            } catch (IOException ignored) {
                // the resource is given up either way
            }
        }
    }
}
