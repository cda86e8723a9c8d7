/*
 * Holds the sequence counter that both reporters pre-increment before sending.
 */
package player.report;

public class ReporterBase {
    public int sequenceId = 0;
}
