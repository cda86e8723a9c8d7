package calnetec.core.exception;

import java.io.IOException;

/**
 * Holds only a message. No cause is attached to the exception.
 */
public class RetryException extends IOException {

    /**
     * Constructs a new {@code IOException} with its stack trace and detail
     * message filled in.
     */
    public RetryException(String message) {
        super(message);
    }
}
