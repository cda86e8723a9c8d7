/*
 * Runs after ExceptionCapability posts it: it stores the code and the extra code as float report
 * fields, then sends message 3 carrying both values.
 */
package player.capability;

import app.player.session.PlayerHost;
import player.report.PlayerReporter;

public final class ExceptionReportTask implements Runnable {
  public final ExceptionCapability capability;
  public final PlayerReporter report;
  public final int code;
  public final int extraCode;

  public ExceptionReportTask(ExceptionCapability capability, PlayerReporter report, int code, int extraCode) {
    this.capability = capability;
    this.report = report;
    this.code = code;
    this.extraCode = extraCode;
  }

  @Override
  public void run() {
    report.putFloat("exception_code", code);
    report.putFloat("exception_extra_code", extraCode);
    // The session is fetched from the capability at run time rather than captured, and the message
    // is skipped if it is gone.
    PlayerHost session = capability.getSession();
    if (session != null) {
      session.sendMessage(3, code, extraCode, null, null);
    }
  }
}
