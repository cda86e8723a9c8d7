/*
 * An IOException subtype that carries only the message its caller supplies.
 */
package calnetec.core.exception;

import java.io.IOException;

public class DownloadSecurityException extends IOException {
    public DownloadSecurityException(String message) {
        super(message);
    }
}
