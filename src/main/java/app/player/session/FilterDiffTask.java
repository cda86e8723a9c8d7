/*
 * On run, puts the value 1.0 under the key "filter_core_diff_callback" in the reporter; running it
 * again writes the same value.
 */
package app.player.session;

import player.report.PlayerReporter;

public final class FilterDiffTask implements Runnable {
    public final PlayerReporter reporter;

    public FilterDiffTask(PlayerReporter reporter) {
        this.reporter = reporter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.reporter.putFloat("filter_core_diff_callback", 1.0f);
    }
}
