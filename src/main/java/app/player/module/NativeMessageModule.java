/*
 * Receives callbacks from the player core and turns them into player events and reporter updates.
 * When the filter is on, handleMessage first drops messages from any core other than the host's
 * current one. It then handles each message type: a few events are posted straight away on the
 * calling thread, while progress, media info, audio cache and frame data are posted as tasks to
 * the host. onNativeInvoke answers core requests for a codec choice and records TCP connections.
 * The videoRendering flag is set in handleMediaInfo and cleared by certain events in onEvent; it
 * gates stall and seek reporting, so nothing is counted before the first frame renders.
 */
package app.player.module;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.IMediaPlayer;
import com.media.tronplayer.IMessenger;
import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.util.StringHelper;
import media.player.param.DefaultParamHolder;
import player.report.PlayerReporter;
import app.obtedor.util.PapmUtils;
import player.capability.BaseCapability;
import player.event.BundlePool;
import player.event.PlayerEventMapper;
import app.player.session.PlayerHost;

public class NativeMessageModule extends BaseCapability implements IMessenger {

    /**
     * True from the first rendering-start info until event -99118, -99009 or -99008 arrives;
     * written both from posted tasks and from onEvent.
     */
    public boolean videoRendering;

    public NativeMessageModule(PlayerHost host) {
        super(host);
    }

    /**
     * Only clears videoRendering and ignores all other events, so the next rendering start must
     * set it again before stalls count.
     */
    @Override
    public void onEvent(int event, Bundle bundle) {
        switch (event) {
            case -99118:
            case -99009:
            case -99008:
                videoRendering = false;
                break;

            default:
                break;
        }
    }

    @Override
    public void handleMessage(@NonNull Message msg, @Nullable String coreAddr) {
        PlayerHost host = this.getSession();
        if (host == null) {
            return;
        }

        PlayerReporter reporter = getReporter();
        if (reporter == null) {
            return;
        }

        // With the filter on, a message whose core address differs from the host's current one,
        // including when only one side is null, is logged, reported on the host's thread and
        // discarded.
        if (InnerPlayerGreyUtil.enableFilterDiffCoreCallback()) {
            // 这里用TextUtils来防止空指针
            String currentCoreAddr = host.getCoreAddress();
            if (!TextUtils.equals(coreAddr, currentCoreAddr)) {
                String message = "core addr not equal, message what: " + msg.what + " arg1: "
                        + msg.arg1 + " arg2: " + msg.arg2 + " core: " + coreAddr + " cur: " + currentCoreAddr;
                PlayerLogger.i("NativeMessageModule", this.logTag, message);
                // 上报，丢弃消息
                ReportFilterDiffTask task = new ReportFilterDiffTask(reporter);
                PlayerHost player = this.getSession();
                if (player != null)
                    player.post(task);
                return;
            }
        }

        switch (msg.what) {
            case TronMediaPlayer.MEDIA_PREPARED:
                PlayerLogger.i("NativeMessageModule", this.logTag, "MEDIA_PREPARED");
                this.postEvent(-99086, null);
                break;

            case TronMediaPlayer.MEDIA_PLAYBACK_COMPLETE:
                // A looping player keeps its state; otherwise the state is updated before the
                // duration report runs on the host.
                if (!host.getMediaState().looping) {
                    host.updateState(1, 20003);
                }
                ReportDurationTask reportDurationTask = new ReportDurationTask(this, host);
                PlayerHost player = this.getSession();
                if (player != null)
                    player.post(reportDurationTask);
                break;

            case TronMediaPlayer.MEDIA_BUFFERING_UPDATE:
                // A negative position counts as 0, a non-positive duration gives 0, and the result
                // is capped at 100. For example, arg1 30000 with duration 60000 gives
                // 30000*100/60000 = 50. Casting to long before multiplying by 100 keeps large
                // positions from overflowing int.
                long position = (long) msg.arg1 >= 0L ? (long) msg.arg1 : 0L;
                long duration = host.getDuration();
                long percent = duration > 0L ? position * 100L / duration : 0L;
                long bufferPercent = percent < 100L ? percent : 100L;
                SeekTask seekTask = new SeekTask(host, bufferPercent);
                PlayerHost seekSession = this.getSession();
                if (seekSession != null)
                    seekSession.post(seekTask);
                break;

            case TronMediaPlayer.MEDIA_SEEK_COMPLETE:
                DispatchStopTask stopTask = new DispatchStopTask(this);
                PlayerHost stopSession = this.getSession();
                if (stopSession != null)
                    stopSession.post(stopTask);
                break;

            case TronMediaPlayer.MEDIA_SET_VIDEO_SIZE:
                int videoWidth = msg.arg1;
                int videoHeight = msg.arg2;
                PlayerLogger.i("NativeMessageModule", this.logTag, "MEDIA_SET_VIDEO_SIZE, w: " + videoWidth + " h: " + videoHeight);
                Bundle bundle = new Bundle();
                bundle.putInt("int_arg1", videoWidth);
                bundle.putInt("int_arg2", videoHeight);

                // The size event is posted at once on this thread; the task posted after it runs
                // later on the host.
                this.postEvent(-99073, bundle);
                SendIntArgsTask sendIntArgsTask = new SendIntArgsTask(this, videoWidth, videoHeight);
                PlayerHost videoSizeSession = this.getSession();
                if (videoSizeSession != null)
                    videoSizeSession.post(sendIntArgsTask);
                break;

            case TronMediaPlayer.MEDIA_PROGRESS:
                if (msg.obj instanceof Bundle) {
                    Bundle data = (Bundle) msg.obj;
                    // Missing keys read as 0. A message without file_can_play_duration therefore
                    // yields 0 percent, and reportProgress later drops it because the duration is
                    // 0.
                    long lastPosition = data.getLong("last_play_position", 0L);
                    long fileCanPlayDuration = data.getLong("file_can_play_duration", 0L);
                    long currentPosition = data.getLong("buffering_position", 0L);
                    if (currentPosition < 0L) {
                        currentPosition = 0L;
                    }

                    // For example, buffering_position 45000 with file_can_play_duration 90000
                    // gives 50; positions past the can-play duration are capped at 100.
                    long fileBufferPercent = fileCanPlayDuration > 0L ? currentPosition * 100L / fileCanPlayDuration : 0L;
                    if (fileBufferPercent >= 100L) {
                        fileBufferPercent = 100L;
                    }

                    // The lambda needs an effectively final copy because fileBufferPercent may be
                    // reassigned above.
                    long finalBufferPercent = fileBufferPercent;
                    Runnable reportProgressTask = () -> {
                        this.reportProgress(lastPosition, fileCanPlayDuration, finalBufferPercent);
                    };
                    PlayerHost progressSession = this.getSession();
                    if (progressSession != null)
                        progressSession.post(reportProgressTask);
                }
                break;

            case TronMediaPlayer.MEDIA_ERROR:
                PlayerLogger.i("NativeMessageModule", this.logTag, "MEDIA_ERROR: " + msg.arg1 + " " + msg.arg2);

                Bundle errorBundle = new Bundle();
                errorBundle.putInt("int_arg1", msg.arg1);
                errorBundle.putInt("int_arg2", msg.arg2);
                // -99087 carries the core's arg1 and arg2, which OnErrorModule reads back as code
                // and extra.
                this.postEvent(-99087, errorBundle);
                break;

            case TronMediaPlayer.MEDIA_EXCEPTION:
                PlayerLogger.i("NativeMessageModule", this.logTag, "MEDIA_EXCEPTION: " + msg.arg1 + " " + msg.arg2);
                Bundle exceptionBundle = new Bundle();
                exceptionBundle.putInt("int_arg1", msg.arg1);
                exceptionBundle.putInt("int_arg2", msg.arg2);
                // Exceptions use the same bundle layout under event -99088.
                this.postEvent(-99088, exceptionBundle);
                break;
            case TronMediaPlayer.MEDIA_INFO:
                int what = msg.arg1;
                int info = msg.arg2;
                Object extra = msg.obj;

                // Rendering-start and rotation events are posted immediately on this thread.
                // videoRendering is set only later, when handleMediaInfo runs on the host.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    this.postEvent(-99072, null);
                }

                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                    Bundle dataSourceBundle = new Bundle();
                    dataSourceBundle.putInt("int_data", info);
                    postEvent(-99074, dataSourceBundle);
                }

                // Every MEDIA_INFO, including the two above, also goes through handleMediaInfo on
                // the host for reporting and event mapping.
                Runnable mediaInfoRunner = () -> handleMediaInfo(what, reporter, info, host, extra);
                PlayerHost mediaInfoSession = this.getSession();
                if (mediaInfoSession != null)
                    mediaInfoSession.post(mediaInfoRunner);
                break;

            case TronMediaPlayer.MEDIA_USER_DEFINED_DATA:
                if (msg.obj != null) {
                    try {
                        // The payload is read as Base64 text and msg.obj is cleared after
                        // decoding. A decode failure only prints its stack trace, and no task is
                        // posted.
                        byte[] cacheData = Base64.decode(String.valueOf(msg.obj), Base64.DEFAULT);
                        msg.obj = null;
                        WriteAudioCacheTask task = new WriteAudioCacheTask(this, reporter, cacheData, host);
                        PlayerHost audioCacheSession = this.getSession();
                        if (audioCacheSession != null)
                            audioCacheSession.post(task);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TronMediaPlayer.MEDIA_YUV_DATA:
            case TronMediaPlayer.MEDIA_PCM_DATA:
                if (msg.obj instanceof Bundle) {
                    Bundle bundleData = (Bundle) msg.obj;

                    // YUV and PCM bundles go to different dispatch tasks; a non-Bundle obj is
                    // ignored.
                    if (msg.what == TronMediaPlayer.MEDIA_YUV_DATA) {
                        DispatchBundleTask dispatchTask = new DispatchBundleTask(this, bundleData);
                        PlayerHost dispatchSession = this.getSession();
                        if (dispatchSession != null)
                            dispatchSession.post(dispatchTask);
                    } else {
                        DispatchExtraBundleTask task = new DispatchExtraBundleTask(this, bundleData);
                        PlayerHost dispatchSession = this.getSession();
                        if (dispatchSession != null)
                            dispatchSession.post(task);
                    }
                }
                break;

            default:
                // Unhandled types are only logged.
                PlayerLogger.e("NativeMessageModule", this.logTag, "Unknown message type " + msg.what);
        }

    }

    @Override
    public boolean onNativeInvoke(int what, @Nullable Bundle arguments) {
        PlayerLogger.d("NativeMessageModule", this.logTag, "onNativeInvoke:" + what);

        PlayerHost host = this.getSession();
        if (host == null) {
            return false;
        }

        PlayerReporter reporter = this.getReporter();
        if (reporter == null) {
            return false;
        }

        switch (what) {
            case TronMediaPlayer.OnNativeInvokeListener.SELECT_CODEC:
                // The chosen codec name is written back into the same arguments bundle under
                // codec_name; a null bundle skips selection.
                if (arguments != null) {
                    String name = arguments.getString("mime_type");
                    int profile = arguments.getInt("profile");
                    int level = arguments.getInt("level");
                    arguments.putString("codec_name", TronMediaPlayer.DefaultMediaCodecSelector.sInstance.onMediaCodecSelect(null,
                            name, profile, level));
                }
                break;

            case TronMediaPlayer.OnNativeInvokeListener.CTRL_DID_TCP_OPEN:
                // arguments may be null here and is passed to the task as is.
                ServerIpTask serverIpTask = new ServerIpTask(arguments, reporter);
                PlayerHost player = this.getSession();
                if (player != null)
                    player.post(serverIpTask);
                break;
        }

        return true;
    }


    /**
     * Runs on the host thread. Rendering start resets the stall count, records the start time and
     * sets videoRendering. Stall start and end update stall metrics only after rendering has
     * started, and a few other codes record timings or seek results. Every code, matched or not,
     * is then offered to PlayerEventMapper, and a non-null mapping is posted as an event.
     */
    private void handleMediaInfo(int what, PlayerReporter reporter, int info, PlayerHost player, Object extra) {
        boolean isPause;
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            PlayerLogger.i("NativeMessageModule", this.logTag, "MEDIA_INFO_VIDEO_RENDERING_START");
            reporter.onStallCount(0);
            reporter.recordElapsed("main_thread_start_duration");
            videoRendering = true;
            reporter.reportEvent(2);
        } else {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START || what == 704) {
                PlayerLogger.d("NativeMessageModule", this.logTag, "MEDIA_INFO_BUFFERING_START/MEDIA_INFO_VIDEO_STALL_START:" + info);
                // Special codes count as paused, so they never add a stall; any other code takes
                // the pause state from host param 103.
                if (PapmUtils.isSpecialCode(info)) {
                    isPause = true;
                } else {
                    DefaultParamHolder rHolder = (DefaultParamHolder) player.getParam(103);
                    isPause = rHolder.param.getBoolean("bool_is_pause");
                }

                if (videoRendering && !isPause) {
                    reporter.onStallCount(1);
                    reporter.setStallEnd("old_stall_duration");
                    reporter.setStallStart("old_stall_duration");
                    reporter.reportEvent(3);
                }
            } else if (what != IMediaPlayer.MEDIA_INFO_BUFFERING_END && what != 705) {
                if (what == IMediaPlayer.MEDIA_INFO_FIND_STREAM_INFO) {
                    reporter.recordElapsed("find_stream_info_time_duration");
                } else if (what == 10200) {
                    reporter.reportEvent(9);
                } else if (what == IMediaPlayer.MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE) {
                    PlayerLogger.i("NativeMessageModule", this.logTag, "MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE");
                    // Accurate-seek results count only after rendering has started, with a
                    // positive Long duration and info 0 or -1. Info 0 records result 1.0 and info
                    // -1 records 0.0.
                    if (videoRendering && extra != null && (info == 0 || info == -1) && extra instanceof Long) {
                        Long seekDuration = (Long) extra;
                        if (seekDuration > 0L) {
                            reporter.putFloat("accurate_seek_duration", seekDuration);
                            reporter.putFloat("accurate_seek_result", info == 0 ? 1.0F : 0.0F);
                            reporter.reportEvent(18);
                        }
                    }
                } else if (what == 10011) {
                    PlayerLogger.i("NativeMessageModule", this.logTag, "MEDIA_INFO_MEDIA_SEEK_BUFFERING_COMPLETE");
                    // Seek buffering uses extra as a positive Long duration and info as the
                    // destination position.
                    if (videoRendering && extra != null && extra instanceof Long) {
                        Long seekBufferingTime = (Long) extra;
                        if (seekBufferingTime > 0L) {
                            reporter.putFloat("seek_buffering_duration", seekBufferingTime);
                            reporter.putFloat("seek_dst_pos", info);
                            reporter.reportEvent(16);
                        }
                    }
                }
            } else {
                StringHelper.logPlayerInfo("MEDIA_INFO_BUFFERING_END/MEDIA_INFO_VIDEO_STALL_END: ", info, "NativeMessageModule", this.logTag);
                // Event 4 is reported whenever rendering has started; the duration is stored only
                // if extra is a positive Long.
                if (videoRendering) {
                    if (extra instanceof Long) {
                        Long stallDuration = (Long) extra;
                        if (stallDuration > 0L) {
                            reporter.putFloat("old_stall_duration", stallDuration);
                        }
                    }
                    reporter.reportEvent(4);
                }
            }
        }

        Pair<Integer, Bundle> event = PlayerEventMapper.toPlayerEvent(what, info, extra);
        if (event != null) {
            postEvent(event.first, event.second);
        }
    }

    /**
     * Posts -99019 only when the host state is above 0, bool_has_prepared is set and the duration
     * is positive; otherwise the update is dropped.
     */
    public final void reportProgress(long position, long duration, long bufferPercent) {
        PlayerHost player = this.getSession();
        if (player != null) {
            DefaultParamHolder rHolder = (DefaultParamHolder) player.getParam(103);
            boolean prepared = rHolder.param.getBoolean("bool_has_prepared");
            if (player.getState() > 0 && prepared) {
                if (duration <= 0L) {
                    return;
                }

                Bundle bundle = BundlePool.obtain();
                bundle.putLong("long_cur_pos", position);
                bundle.putLong("long_duration", duration);
                bundle.putLong("long_buffer_percent", bufferPercent);
                this.postEvent(-99019, bundle);
            }
        }
    }

}
