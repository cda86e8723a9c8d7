/*
 * When run, sets filter_core_diff_callback to 1.0 in the given reporter.
 */
package app.player.module;

import player.report.PlayerReporter;

public final class ReportFilterDiffTask implements Runnable {
    public final PlayerReporter reporter;

    @Override
    public final void run() {
        reporter.putFloat("filter_core_diff_callback", 1.0F);
    }

    public ReportFilterDiffTask(PlayerReporter reporter) {
        this.reporter = reporter;
    }
}
