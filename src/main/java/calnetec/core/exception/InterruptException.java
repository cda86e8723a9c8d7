package calnetec.core.exception;

import java.io.IOException;

/**
 * Thrown when the download was interrupted.
 */
public class InterruptException extends IOException {

    public InterruptException(String message) {
        // An IOException, so code that catches IOException catches this as well.
        super(message);
    }
}
