/*
 * Maps player event codes to PlayerReporter calls that record timings, stalls, seeks and source
 * details and trigger report events and flushes. A started flag is set by -99015 and cleared by
 * -99118, -99009 and -99008, and it limits stall and seek reporting to the span after start. Most
 * cases act only when InnerPlayerGreyUtil.enableNativeMessageOpt() is true, -99018 depends on
 * enableOnPreparedOpt, and -99091, -99090, -99089 and -99001 always run. Every event is ignored
 * when there is no session.
 */
package player.capability;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_foundation.pddplayerkit.entity.DataSource;
import com.valdanor.pdd_av_fundation.pddplayer.source.MediaSource;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.obtedor.util.PapmUtils;
import app.player.session.PlayerHost;
import app.shell.AppShell;
import network.util.NetworkUtils;
import media.player.param.DefaultParamHolder;
import player.report.PlayerReporter;

import java.io.Serializable;

/**
 * 进行播放状态/事件的上报
 */
public class ReportCapability extends BaseCapability {

  /**
   * Owned by this capability; release clears its context.
   */
  @NonNull
  public PlayerReporter reporter = new PlayerReporter();
  /**
   * True from event -99015 until one of the reset events; it guards the stall and seek cases.
   */
  public boolean started;

  public ReportCapability(PlayerHost session) {
    super(session);
  }

  @Override
  public void onEvent(int event, Bundle bundle) {
    PlayerHost session = getSession();
    if (session == null) {
      return;
    }
    switch (event) {
      case -99118:
      case -99009:
      case -99008: {
        if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
          started = false;
        }
        break;
      }
      case -99094: {
        if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
          reporter.recordElapsed("find_stream_info_time_duration");
        }
        break;
      }
      case -99095: {
        if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
          reporter.reportEvent(9);

        }
        break;
      }
      case -99018: {
        if (InnerPlayerGreyUtil.enableOnPreparedOpt()) {
          reporter.reportEvent(1);
        }
        break;
      }
      case -99010: {
        if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
          // A missing bundle gives buffer type 0.
          int bufferType = bundle != null ? bundle.getInt("buffer_type") : 0;
          boolean isSeeking = PapmUtils.isSpecialCode(bufferType);
          // A buffer type that isSpecialCode accepts counts as paused without reading the param;
          // otherwise the bool_is_pause flag of param holder 103 decides.
          boolean isPlayerPause = isSeeking ? isSeeking : ((DefaultParamHolder) session.getParam(103)).param.getBoolean("bool_is_pause");
          // Example: with started true, a non-special buffer type and bool_is_pause false, the
          // stall count is bumped, setStallEnd runs before setStallStart on old_stall_duration,
          // and event 3 is reported. Before start, or while paused, nothing happens.
          if (started && !isPlayerPause) {
            reporter.onStallCount(1);
            reporter.setStallEnd("old_stall_duration");
            reporter.setStallStart("old_stall_duration");
            reporter.reportEvent(3);
          }
        }
        break;
      }
      case -99011: {
        if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
          if (started) {
            // stall_end is stored only when positive, but once started event 4 is reported even
            // without it.
            long stallEndTimestamp = bundle != null ? bundle.getLong("stall_end") : 0L;
            if (stallEndTimestamp > 0) {
              reporter.putFloat("old_stall_duration", stallEndTimestamp);
            }
            reporter.reportEvent(4);
          }
        }
        break;
      }
      case -99015: {
        if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
          started = true;
          reporter.onStallCount(0);
          reporter.recordElapsed("main_thread_start_duration");
          reporter.reportEvent(2);
        }
        break;
      }
      case -99097: {
        if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
          // 收到seek相关的埋点
          long seek_buffering_duration = bundle != null ? bundle.getLong("seek_buffering_duration") : 0L;
          int seek_buffering_dst_pos = bundle != null ? bundle.getInt("seek_buffering_dst_pos") : 0;
          // Example: once started, a duration of 350 with destination 12000 reports event 16
          // carrying both values; a duration of 0, as from a null bundle, reports nothing.
          if (started && seek_buffering_duration > 0) {
            reporter.putFloat("seek_buffering_duration", seek_buffering_duration);
            reporter.putFloat("seek_dst_pos", seek_buffering_dst_pos);
            reporter.reportEvent(16);
          }
        }
        break;
      }
      case -99096: {
        if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {

          // 收到seek相关的埋点
          int result = bundle != null ? bundle.getInt("accurate_seek_result") : 0;
          // Only results 0 and -1 are reported; a null bundle yields result 0 but also duration 0,
          // so nothing is sent.
          if (started && (result == 0 || result == -1)) {
            long duration = bundle != null ? bundle.getLong("accurate_seek_duration") : 0L;
            if (duration > 0) {
              reporter.putFloat("accurate_seek_duration", duration);
              // Result 0 is stored as 1 and -1 as 0.
              reporter.putFloat("accurate_seek_result", result == 0 ? 1 : 0);
              reporter.reportEvent(18);
            }
          }

        }
        break;
      }
      case -99091: {
        reportPlayerInfo();
        reportLoadStatus();
        break;
      }
      case -99090: {
        reportPlayerInfo();
        reportLoadStatus();
        // Like -99091, this collects player data and flushes load status; it then flushes the
        // reporter once more.
        reporter.flushReport();
        break;
      }
      case -99089: {
        reportPlayerInfo();
        // Load status is flushed only when param holder 103 says preparation began; event 11 is
        // reported before clearContext is called.
        if (((DefaultParamHolder) session.getParam(103)).param.getBoolean("bool_has_preparing")) {
          reportLoadStatus();
        }
        reporter.reportEvent(11);
        reporter.clearContext();
        break;
      }
      case -99001: {
        if (bundle != null) {
          Serializable serializable = bundle.getSerializable("serializable_data");
          // Only a DataSource payload is read; any other serializable, or none, leaves the
          // reporter unchanged.
          if(serializable instanceof DataSource) {
            final MediaSource player_source = (DataSource) serializable;
            final String url = player_source.getOriginUrl();
            reporter.putFloat("url_type", player_source.getUrlType());
            reporter.putString("feed_id", player_source.getFeedId());
            reporter.putString("author_id", player_source.getAuthorId());
            reporter.putString("source_url", player_source.getOriginUrl());
            reporter.putString("page_from", player_source.getPlayerPageFrom());

            reporter.putFloat("ip_stack_type", AppShell.getInstance().getPid());
            if (!TextUtils.isEmpty(url) && url.startsWith("webrtc://") && TextUtils.isEmpty(reporter.stringReportMap.get("play_id"))) {
              reporter.putString("play_id", PapmUtils.buildTraceId());
            }
            if (player_source.getExtra() != null) {
              Object value = player_source.getExtra().get("extra_int_network_type_when_url_get");
              // The network type is recorded only when the extra value is an Integer; other types
              // are ignored.
              if (value instanceof Integer) {
                int netwrkType = (Integer) value;
                PlayerLogger.d("ReportCapability", logTag, "setNetworkType when Url Get value = " + netwrkType);
                reporter.putString("business_url_network", NetworkUtils.getNetworkTypeName(netwrkType));
              }
            }
          }

        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Does nothing without a session; otherwise it collects data from the session's TronMediaPlayer.
   */
  public void reportPlayerInfo() {
    PlayerHost session = getSession();
    if (session != null) {
      reporter.collectPlayerData(session.getTronPlayer());
    }
  }

  /**
   * 加载状态上报.
   */
  public void reportLoadStatus() {
    reporter.setStallEnd("old_stall_duration");
    // so_load_failed is added only when the native library failed to load, before the flush sends
    // it.
    if (!TronMediaPlayer.isLibLoaded()) {
      reporter.putFloat("so_load_failed", TronMediaPlayer.getLibLoadFailedCode());
    }
    reporter.flushReport();
  }

  @Override
  public void release() {
    reporter.clearContext();
  }

}
