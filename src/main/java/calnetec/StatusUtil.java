package calnetec;

/**
 * Status of a download task.
 */
public class StatusUtil {

    /**
     * Task states. Reordering the constants changes their ordinal values.
     */
    public enum Status {
        /**
         * Constants added after UNKNOWN keep every existing ordinal.
         */
        PENDING,
        RUNNING,
        PAUSED,
        COMPLETED,
        IDLE,
        UNKNOWN
    }
}
