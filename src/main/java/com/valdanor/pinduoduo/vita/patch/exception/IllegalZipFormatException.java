package com.valdanor.pinduoduo.vita.patch.exception;

/**
 * A package's compressed data is corrupt.
 */
public class IllegalZipFormatException extends Exception {

    public IllegalZipFormatException() {
        super("illegal zip format");
    }
}
