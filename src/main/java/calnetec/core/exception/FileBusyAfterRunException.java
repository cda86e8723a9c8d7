package calnetec.core.exception;

import java.io.IOException;

/**
 * Thrown when the task's file was taken by another task after it started.
 */
public class FileBusyAfterRunException extends IOException {

    public FileBusyAfterRunException(String message) {
        // An IOException, so code that catches IOException catches this as well.
        super(message);
    }
}
