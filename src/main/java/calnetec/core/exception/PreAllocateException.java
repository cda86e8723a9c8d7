/*
 * An IOException that keeps both the required and the free space. The message prints free first,
 * so requireSpace 100 and freeSpace 40 read "40 < 100".
 */
package calnetec.core.exception;

import java.io.IOException;

public class PreAllocateException extends IOException {
    private final long freeSpace;
    private final long requireSpace;

    public PreAllocateException(long requireSpace, long freeSpace) {
        super("There is Free space less than Require space: " + freeSpace + " < "
                + requireSpace);
        this.freeSpace = freeSpace;
        this.requireSpace = requireSpace;
    }

    public long getFreeSpace() {
        return this.freeSpace;
    }

    public long getRequireSpace() {
        return this.requireSpace;
    }
}
