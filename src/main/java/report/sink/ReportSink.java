/*
 * Declares where finished reports go: submit takes custom report params and reportError takes
 * error report params, both non-null.
 */
package report.sink;

import androidx.annotation.NonNull;

import com.valdanor.core.track.api.pmm.params.ErrorReportParams;

import report.params.CustomReportParams;

/**
 * @apiNote 数据上报接口
 */
public interface ReportSink {
    /**
     * @apiNote 触发数据上报
     */
    void submit(@NonNull CustomReportParams params);

    void reportError(@NonNull ErrorReportParams params);
}
