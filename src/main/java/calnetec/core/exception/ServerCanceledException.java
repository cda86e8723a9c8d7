/*
 * An IOException for a response code that could not be handled; it keeps the code for callers,
 * while the offset appears only in the message.
 */
package calnetec.core.exception;

import java.io.IOException;

public class ServerCanceledException extends IOException {
    private final int responseCode;

    public ServerCanceledException(int responseCode, long instanceLength) {
        super("Response code can't handled on internal " + responseCode +
                " with current offset " + instanceLength);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
