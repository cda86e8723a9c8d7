package com.valdanor.pinduoduo.vita.patch.exception;

/**
 * An encrypted package could not be decrypted.
 */
public class VitaPatchSecureException extends Exception {

    public VitaPatchSecureException(String message) {
        super(message);
    }
}
