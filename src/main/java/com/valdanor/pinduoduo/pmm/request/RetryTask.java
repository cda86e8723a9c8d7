/*
 * Runnable that retryReportRequest schedules to resend the same ReportRequest through sendRequest,
 * so its incremented retryCount carries over to the host choice.
 */
package com.valdanor.pinduoduo.pmm.request;

public class RetryTask implements Runnable {
    public final ReportRequestManager manager;
    public final ReportRequest request;

    public RetryTask(ReportRequestManager manager, ReportRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        manager.sendRequest(request);
    }
}
