package com.android.meco.base.utils;

import java.io.Closeable;

/**
 * Closes without throwing: a null is skipped and a failure on close is ignored.
 */
public class CloseableUtils {

    public static void closeQuietly(Closeable closeable) {
        // Null is allowed so that finally blocks can pass a stream that was never opened.
        if (closeable == null) {
            return;
        }
        try {
            // Only Exception is swallowed; Errors still propagate.
            closeable.close();
        } catch (Exception ignored) {
            // nothing to do: the stream is finished with either way
        }
    }
}
