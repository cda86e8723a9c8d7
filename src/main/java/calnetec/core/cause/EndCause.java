package calnetec.core.cause;

/**
 * Why a task ended. It is passed to taskEnd together with an optional underlying exception.
 */
public enum EndCause {
    /**
     * This task is completed.
     */
    COMPLETED,
    ERROR,
    CANCELED,
    FILE_BUSY,
    SAME_TASK_BUSY,

    /**
     * Pre allocate failed.
     */
    PRE_ALLOCATE_FAILED
}
