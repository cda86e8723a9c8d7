/*
 * Drives periodic traffic and playback reports from a TimeoutHandler. Event -99015 arms the timer,
 * runs one report at once and schedules message 2 after reportInterval. Events -99007, -99009,
 * -99016 and -99004 and every onResult call remove message 2, and onStop detaches the listener.
 * Each timeout reads the session's TronMediaPlayer and asks the reporter to update traffic and
 * send a periodic report.
 */
package player.capability;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.util.InnerPlayerGreyUtil;

import app.player.session.PlayerHost;
import player.report.PlayerReporter;
import player.state.TimeoutHandler;

/**
 * 播放开始后按定时器周期上报流量与播放数据
 */
public class VideoEventCapability extends BaseCapability {

  @NonNull
  public TimeoutHandler timer;
  /**
   * Skips the report when the reporter, session or player is missing.
   */
  public TimeoutHandler.Listener timerListener = new TimeoutHandler.Listener() {
    @Override
    public void onTimeout() {
      PlayerReporter reporter = getReporter();
      PlayerHost session = getSession();
      if (reporter != null && session != null) {
        TronMediaPlayer player = session.getTronPlayer();
        if (player != null) {
          reporter.updateTraffic(player);
          reporter.reportPeriodic(player);
        }
      }
    }
  };

  public VideoEventCapability(PlayerHost session) {
    super(session);
    timer = new TimeoutHandler();
    timer.listener = timerListener;
  }

  @Override
  public void onEvent(int event, Bundle bundle) {
    // Things to do before event
    if (event == -99007 || event == -99009 || event == -99016 || event == -99004) {
      timer.handler.handler.removeMessages(2);
    }
    if (event == -99015) {
      PlayerHost session = getSession();
      if (session != null) {
        int playerType = session.getConfig().type;
        // Reporting runs for player config types 0 and 2, or for any type when
        // enableVideoEventReport is set.
        if (InnerPlayerGreyUtil.enableVideoEventReport || playerType == 0 || playerType == 2) {
          PlayerReporter reporter = getReporter();
          if (reporter != null) {
            TimeoutHandler handler = timer;
            handler.enabled = true;
            // The interval is taken from reportInterval; a value of 0 disables periodic reporting, and
            // nothing is sent.
            if ((handler.retryCount = reporter.playControllerStats.reportInterval) != 0) {
              TimeoutHandler.Listener listener = handler.listener;
              if (listener != null) {
                // The first report is sent right away rather than after one interval.
                listener.onTimeout();
              }
              // Clearing pending message 2 before scheduling keeps a repeated -99015 from leaving
              // two messages queued. Example: a reportInterval of 5000 sends one report now and
              // schedules the next message 2 with delay 5000.
              handler.handler.handler.removeMessages(2);
              handler.handler.sendEmptyMessageDelayed(2, handler.retryCount);
            }
          }
        }
      }
    }
  }

  @Override
  public void onResult(int result, Bundle bundle) {
    timer.handler.handler.removeMessages(2);
  }

  @Override
  public void onStop() {
    // Detaches the report callback from the timer; message 2 is not removed here.
    timer.listener = null;
  }


}
