/*
 * Sends two fixed daily counters, 100 and 101, through one IDKeyReport created with a fixed id.
 */
package garnolix.trace;

import meco.statistic.idkey.IDKeyReport;

public final class DailyReporter {
    private static final IDKeyReport REPORTER = new IDKeyReport(90634);

    public static void reportDaily100() {
        REPORTER.reportDaily(100);
    }

    public static void reportDaily101() {
        REPORTER.reportDaily(101);
    }
}
