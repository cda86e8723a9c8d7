/*
 * Handles event -99088. It logs int_arg1 and int_arg2 from the bundle and sets session state (1,
 * -20008) right away. It then posts an ExceptionReportTask through the session, which records both
 * codes and sends message 3.
 */
package player.capability;

import android.os.Bundle;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.player.session.PlayerHost;
import player.report.PlayerReporter;

public class ExceptionCapability extends BaseCapability {
  public ExceptionCapability(PlayerHost session) {
    super(session);
  }


  @Override
  public void onEvent(int event, Bundle bundle) {
    if (bundle != null && event == -99088) {
      int what = bundle.getInt("int_arg1");
      int extra = bundle.getInt("int_arg2");
      PlayerLogger.w("OnExceptionCapability", logTag, "onException what " + what + " extra " + extra);

      final PlayerHost session = getSession();
      // Without both a session and a reporter the event is ignored and the state is not changed.
      if (session == null) {
        return;
      }

      PlayerReporter reporter = getReporter();
      if (reporter == null) {
        return;
      }

      session.updateState(1, -20008);

      ExceptionReportTask task = new ExceptionReportTask(this, reporter, what, extra);
      PlayerHost session1 = getSession();
      if (session1 != null) {
        session1.post(task);
      }
    }
  }


}
