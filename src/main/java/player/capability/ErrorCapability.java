/*
 * Turns event -99087 into a session state change, reporter fields and a message. It reads int_arg1
 * and int_arg2 from the bundle and updates the session state at once. The rest runs later in a
 * task posted through the session, which records the code, may tear down the player and sends
 * message 2 with the mapped code.
 */
package player.capability;

import android.os.Bundle;

import com.media.tronplayer.net.PlayerNetManager;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.player.session.PlayerHost;
import media.player.param.DefaultParamHolder;
import player.event.BundlePool;
import player.event.ErrorCodeMapper;
import player.report.PlayerReporter;

/**
 * TronError 事件处理
 */
public class ErrorCapability extends BaseCapability {

  public ErrorCapability(PlayerHost session) {
    super(session);
  }

  @Override
  public void onEvent(int event, Bundle bundle) {
    if (bundle != null && event == -99087) {
      int what = bundle.getInt("int_arg1");
      int extra = bundle.getInt("int_arg2");
      PlayerLogger.w("OnErrorCapability", logTag, "onError what " + what + " extra " + extra);

      final PlayerHost session = getSession();
      // Both a session and a reporter must exist; if either is missing, the event is dropped
      // before any state change.
      if (session == null) {
        return;
      }

      PlayerReporter reporter = getReporter();
      if (reporter == null) {
        return;
      }
      session.updateState(1, -20003);
      Runnable task = () -> {
        PlayerNetManager.getInstance().handleError(extra);
        reporter.putFloat("error_code", extra);
        reporter.putString("error_code_str", String.valueOf(extra));
        reporter.checkStallOnError();

        // The prepared flag decides teardown; before preparation the player is left in place and
        // only the report and the message go out.
        DefaultParamHolder paramHolder = (DefaultParamHolder) session.getParam(103);
        boolean hasPrepared = paramHolder.param.getBoolean("bool_has_prepared");
        if (hasPrepared) {
          // 对于已prepared后的native error，清空session并释放播放器
          session.clearSession();
          session.releasePlayer();
        }

        // Error report should always be done.
        reporter.reportEvent(10);

        Bundle b = null;
        // Example: extra 0 sends message 2 with a null bundle; extra -5 sends a pooled bundle
        // whose extra_code is -5.
        if (extra != 0) {
          b = BundlePool.obtain();
          b.putInt("extra_code", extra);
        }

        final int actual = ErrorCodeMapper.mapErrorCode(what);
        // The session is looked up again at run time, and the message is skipped if none is
        // available then.
        PlayerHost session1 = getSession();
        if (session1 != null) {
          session1.sendMessage(2, actual, 0, b, null);
        }
      };
      PlayerHost session1 = getSession();
      if (session1 != null) {
        session1.post(task);
      }
    }
  }

}
