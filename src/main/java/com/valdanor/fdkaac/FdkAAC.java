/*
 * Declares two private static native methods that each map an int to a long.
 */
package com.valdanor.fdkaac;

public class FdkAAC {
    private static native long getNativeDecoderHandle(int i);

    private static native long getNativeEncoderHandle(int i);
}
