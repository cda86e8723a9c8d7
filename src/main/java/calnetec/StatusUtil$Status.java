package calnetec;

/**
 * Task states. Reordering the constants changes their ordinal values.
 */
public enum StatusUtil$Status {
        PENDING,
        RUNNING,
        PAUSED,
        COMPLETED,
        IDLE,
        UNKNOWN
    }
