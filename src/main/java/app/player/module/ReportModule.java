/*
 * Fills a PlayerReporter with playback metrics taken from player events and sends report events at
 * fixed points. Most native-message cases act only when enableNativeMessageOpt() is on. Seek,
 * stall and buffering reports also need reportEnabled, which -99015 sets and -99118, -99009 and
 * -99008 clear. Events -99089, -99091 and -99090 gather render data and flush the report, and
 * -99001 fills in context from a DataSource. onInfo records error codes and may stop and reset the
 * player. onExtraInfo writes exception codes to the player's own reporter.
 */
package app.player.module;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_foundation.pddplayerkit.entity.DataSource;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import java.io.Serializable;
import java.util.Map;

import app.player.session.PlayerHost;
import app.shell.AppShell;
import app.obtedor.util.PapmUtils;
import network.util.NetworkUtils;
import media.player.param.DefaultParamHolder;
import player.report.PlayerReporter;

/**
 * <p>
 * Record the data and produce reports.
 */
public class ReportModule extends PlayerModule {

    /**
     * This module's own reporter. -99089 clears its context and -99090 resets it. onExtraInfo
     * writes to player.getReporter() instead, which need not be this object.
     */
    @NonNull
    public PlayerReporter reporter = new PlayerReporter();
    /**
     * Read from a memory-cached AB flag at construction. When true, onInfo stops and resets the
     * player even before preparation and sets reporter.reported back to false.
     */
    public boolean errorOptEnabled;
    /**
     * Starts false; set by -99015 and cleared by -99118, -99009 or -99008.
     */
    public boolean reportEnabled;

    public ReportModule(PlayerHost player) {
        super(player);
        errorOptEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_report_err_opt_0655", false);
    }

    @Override
    public void onEvent(int event, Bundle params) {
        final PlayerHost player = getPlayer();
        if (player == null) {
            return;
        }

        switch (event) {
            case -99097:
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    long duration = 0L;
                    if (params != null) {
                        duration = params.getLong("seek_buffering_duration");
                    }
                    // Null params give position 0 and duration 0, so nothing is reported.
                    int dstPos = params == null ? 0 : params.getInt("seek_buffering_dst_pos");
                    if (reportEnabled) {
                        if (duration > 0) {
                            reporter.putFloat("seek_buffering_duration", duration);
                            reporter.putFloat("seek_dst_pos", dstPos);
                            reporter.reportEvent(16);
                        }
                    }
                }
                break;
            case -99096:
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    int result = params == null ? 0 : params.getInt("accurate_seek_result");
                    if (reportEnabled) {
                        // Only results 0 and -1 are reported, mapped to 1 and 0. For example,
                        // result -1 with a duration of 250 sends accurate_seek_result 0 and event
                        // 18.
                        if ( result == 0 || result == -1) {
                            long duration = 0L;
                            if (params != null) {
                                duration = params.getLong("accurate_seek_duration");
                            }
                            if (duration > 0) {
                                reporter.putFloat("accurate_seek_duration", duration);
                                reporter.putFloat("accurate_seek_result", result == 0 ? 1 : 0);
                                reporter.reportEvent(18);
                            }
                        }
                    }
                }
                break;
            case -99095:
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    reporter.reportEvent(9);
                }
                break;
            case -99094:
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    reporter.recordElapsed("find_stream_info_time_duration");
                }
                break;
            case -99018:
                if (InnerPlayerGreyUtil.enableOnPreparedOpt()) {
                    reporter.reportEvent(1);
                }
                break;
            case -99015:
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    // The stall count call and the elapsed mark are made before reportEnabled is
                    // set and event 2 is reported.
                    reporter.onStallCount(0);
                    reporter.recordElapsed("main_thread_start_duration");
                    reportEnabled = true;
                    reporter.reportEvent(2);
                }
                break;
            case -99011:
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    if (reportEnabled) {
                        // A positive "stall_end" is stored, but event 4 is reported either way
                        // while reporting is enabled.
                        long stallEnd = params == null ? 0L : params.getLong("stall_end");
                        if (stallEnd > 0) {
                            reporter.putFloat("old_stall_duration", stallEnd);
                        }
                        reporter.reportEvent(4);
                    }
                }
                break;
            case -99118:
            case -99009:
            case -99008:
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    reportEnabled = false;
                }
                break;
            case -99010:
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    int buffer_type = params == null ? 0 : params.getInt("buffer_type");
                    // A buffer type that isSpecialCode accepts counts as paused; otherwise the
                    // pause flag comes from param holder 103. Paused buffering is never counted as
                    // a stall.
                    boolean isPaused = PapmUtils.isSpecialCode(buffer_type);
                    if (!isPaused) {
                        final DefaultParamHolder paramHolder = (DefaultParamHolder) player.getParam(103);
                        isPaused = paramHolder.param.getBoolean("bool_is_pause");
                    }
                    if (reportEnabled && !isPaused) {
                        reporter.onStallCount(1);
                        reporter.setStallEnd("old_stall_duration");
                        reporter.setStallStart("old_stall_duration");
                        reporter.reportEvent(3);
                    }
                }
                break;
            case -99089:
                // Unlike -99091 and -99090, this event reports the init state only when
                // "bool_has_preparing" is set. It then sends event 11 and clears the reporter
                // context.
                reportRenderInfo();
                DefaultParamHolder paramHolder = (DefaultParamHolder) player.getParam(103);
                if (paramHolder.param.getBoolean("bool_has_preparing")) {
                    reportInitState();
                }
                reporter.reportEvent(11);
                reporter.clearContext();
                break;
            case -99091:
                reportRenderInfo();
                reportInitState();
                break;
            case -99090:
                reportRenderInfo();
                reportInitState();
                // Reset comes after the flush in reportInitState, so the flushed data is sent
                // before it is cleared.
                reporter.reset();
                break;
            case -99001: {
                if (params == null) {
                    break;
                }
                Serializable s = params.getSerializable("serializable_data");
                // Anything other than a DataSource under "serializable_data" is ignored.
                if (s instanceof DataSource) {
                    DataSource dataSource = (DataSource) s;
                    String sourceUrl = dataSource.getOriginUrl();
                    int urlType = dataSource.getUrlType();
                    reporter.setPlayingUrl(dataSource.getUrl());
                    reporter.putFloat("url_type", urlType);
                    reporter.putString("feed_id", dataSource.getFeedId());
                    reporter.putString("author_id", dataSource.getAuthorId());
                    reporter.putString("source_url", dataSource.getOriginUrl());
                    reporter.putString("page_from", dataSource.getPlayerPageFrom());
                    reporter.putFloat("ip_stack_type", AppShell.getInstance().getPid());
                    if (!TextUtils.isEmpty(sourceUrl) && sourceUrl.startsWith("webrtc://")) {
                        String playId = reporter.stringReportMap.get("play_id");
                        if (TextUtils.isEmpty(playId)) {
                            String trace = PapmUtils.buildTraceId();
                            reporter.putString("play_id", trace);
                        }
                    }
                    Map<String, Object> extras = dataSource.getExtra();
                    if (extras != null) {
                        Object obj = extras.get("extra_int_network_type_when_url_get");
                        // The network name is stored only when the extra is an Integer; other
                        // types and missing keys are skipped.
                        if (obj instanceof Integer) {
                            int net = (Integer) obj;
                            PlayerLogger.d("ReportModule", tag, "setNetworkType when Url Get value = " + net);
                            reporter.putString("business_url_network", NetworkUtils.getNetworkTypeName(net));
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onInfo(int event, Bundle params) {
        // The whole handler runs only with enableErrorModuleOpt() on. The player is stopped and
        // reset if it had prepared, or always when errorOptEnabled is set. For example, with
        // errorOptEnabled false and no preparation, only the error code and event 10 are reported.
        if (InnerPlayerGreyUtil.enableErrorModuleOpt()) {
            final PlayerHost player = getPlayer();
            if (player == null) {
                return;
            }
            if (params != null) {
                int errorCode = params.getInt("extra_code");
                reporter.putFloat("error_code", errorCode);
                reporter.putString("error_code_str", String.valueOf(errorCode));
                reporter.checkStallOnError();
            }
            final DefaultParamHolder paramHolder = (DefaultParamHolder) player.getParam(103);
            boolean hasPrepared = paramHolder.param.getBoolean("bool_has_prepared");
            if (errorOptEnabled || hasPrepared) {
                if (!hasPrepared) {
                    // This branch is reached only through errorOptEnabled, since an unprepared
                    // player needs that flag to get here.
                    reporter.putFloat("error_before_prepared", 1.0f);
                }
                player.stop();
                player.reset();

                if (errorOptEnabled) {
                    reporter.reported = false;
                }
            }
            reporter.reportEvent(10);
        }
    }

    @Override
    public void onExtraInfo(int event, int what, @Nullable Bundle params) {
        if (InnerPlayerGreyUtil.enableExceptionModuleOpt()) {
            final PlayerHost player = getPlayer();
            if (player == null) {
                return;
            }
            PlayerReporter reporter = player.getReporter();
            // Stored on the player's reporter, not on this module's field.
            reporter.putFloat("exception_code", event);
            reporter.putFloat("exception_extra_code", what);
        }
    }

    /**
     * Closes the open stall span, marks "so_load_failed" when the native library is not loaded,
     * then flushes everything gathered so far.
     */
    public void reportInitState() {
        reporter.setStallEnd("old_stall_duration");
        if (!TronMediaPlayer.isLibLoaded()) {
            reporter.putFloat("so_load_failed", 1);
        }
        reporter.flushReport();
    }

    /**
     * Collects data from the core player. If param 121 holds a Bundle under
     * "float_frame_render_dur", it also copies the average and maximum frame render durations. Any
     * other value is skipped.
     */
    public void reportRenderInfo() {
        PlayerHost player = getPlayer();
        if (player == null) {
            return;
        }
        reporter.collectPlayerData(player.getTronPlayer());
        DefaultParamHolder paramHolder = (DefaultParamHolder) player.getParam(121);
        Object obj = paramHolder.param.getObject("float_frame_render_dur");
        if (obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            reporter.putFloat("avg_frame_render_dur", bundle.getFloat("avg_frame_render_dur"));
            reporter.putFloat("max_frame_render_dur", bundle.getFloat("max_frame_render_dur"));
        }
    }
}
