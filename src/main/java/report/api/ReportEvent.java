package report.api;

/**
 * @desc: 数据上报
 */
public interface ReportEvent {
    /**
     * Reports an error of the reporting itself: where it happened and what went wrong.
     */
    void onError(String tag, String message);
}
