package com.android.meco.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stream helpers.
 */
public class IOUtils {

    /**
     * Reads the stream to its end and decodes it; the stream is left open.
     */
    public static String toString(InputStream input, Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(input, out);
        // All bytes are decoded at once, so a multi-byte character split across reads stays whole.
        return new String(out.toByteArray(), charset);
    }

    /**
     * Copies until end of stream and neither closes nor flushes either stream; the count is a
     * long, so totals past Integer.MAX_VALUE hold.
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
