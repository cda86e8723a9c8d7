package report.api;

/**
 * @desc: 数据上报
 */
public interface ReportEvent {
}
