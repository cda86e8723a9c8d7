/*
 * An IOException subtype, not the platform's SQLiteException, carrying a caller's message.
 */
package calnetec.core.exception;

import java.io.IOException;

public class SQLiteException extends IOException {
    public SQLiteException(String message) {
        super(message);
    }
}
