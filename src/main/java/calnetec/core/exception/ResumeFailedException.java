package calnetec.core.exception;

import java.io.IOException;

/**
 * Thrown when the download could not be resumed from its breakpoint.
 */
public class ResumeFailedException extends IOException {

    public ResumeFailedException(String message) {
        // An IOException, so code that catches IOException catches this as well.
        super(message);
    }
}
