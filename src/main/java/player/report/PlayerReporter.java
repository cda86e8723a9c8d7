/*
 * Collects playback metrics for one player session into a string map and a float map, then sends
 * them as periodic reports, event reports and one final timing report. Values come in through
 * putFloat and putString, stall start/end pairs, SEI latency samples, and collectPlayerData, which
 * reads player properties and a tracker bundle. flushReport merges global values, derives ratios,
 * sends everything and sets reported, after which most writers ignore input until reset clears the
 * maps and restores defaults. Static flags carry state across instances, so the cold-start and
 * first-video markers go out with only one report per process.
 */
package player.report;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.net.PlayerDNSProxy;
import com.media.tronplayer.property.CoreParameter;
import com.media.tronplayer.property.ICoreParameter;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.SeiData;
import com.valdanor.pdd_av_fundation.pddplayer.util.FixedLinkedList;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.obtedor.util.PapmUtils;
import app.shell.AppShell;
import app.shell.FlowControlShell;
import app.shell.ExpConfigShell;
import app.shell.ListenerService;
import app.shell.ListenerShell;
import app.shell.NumberShell;
import app.shell.SeiNotifyShell;
import app.shell.TimeStampShell;
import app.shell.TrackerShell;
import app.util.StringHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PlayerReporter {

    /**
     * Identity hash code as a string; it tags every log line written by this instance.
     */
    public String reporterId = String.valueOf(hashCode());

    private static final String TAG = "PlayerReporter";

    @NonNull
    public HashMap<String, String> stringReportMap = new HashMap<>();
    @NonNull
    public HashMap<String, Float> floatReportMap = new HashMap<>();

    /**
     * Pairs of event name and time, kept only until the first-video report goes out.
     * addTimelineEvent keeps names unique, and both adding and sorting lock this instance.
     */
    public ArrayList<Pair<String, Long>> timelineEvents = new ArrayList<>();

    /**
     * Raised by onStallCount(1) and zeroed by onStallCount(0) and reset; periodic reports send it
     * as "stall_count".
     */
    public int stallCount = 0;

    /**
     * Set only after flushReport hands the maps to the tracker; while true, putFloat, the stall
     * timers, recordElapsed and the report methods do nothing.
     */
    public boolean reported = false;

    /**
     * True only when play_scenario is present and is neither 1 nor 3. The constructor stores 1,
     * and reset clears the map without restoring the key, so both a fresh and a reset reporter
     * count as standard.
     */
    public boolean isNonStandardScenario() {
        Float scenario = floatReportMap.get("play_scenario");
        if (scenario != null) {
            return scenario != 1.0f && scenario != 3.0f;
        }
        return false;
    }

    @NonNull
    public HashMap<String, Long> eventStartTimes = new HashMap<>();

    /**
     * The plain latency, playDelay and sendDelay fields hold the latest sample; the avg, min and
     * max fields cover only samples whose latency lies in [0, latencyLimit].
     */
    public long avgLatency = 0;
    public long latency = 0;
    public long playDelay = 0;
    public long avgPlayDelay = 0;
    public long avgSendDelay = 0;
    public long sendDelay = 0;
    /**
     * Defaults to 30000 and is overridden from config key "live.latency_limit"; a value that fails
     * to parse keeps 30000 and is only logged.
     */
    public long latencyLimit = 30000;
    public long maxLatency = 0;
    /**
     * Starting at Integer.MAX_VALUE makes the first accepted sample always become the minimum.
     */
    public long minLatency = Integer.MAX_VALUE;
    public long maxPlayDelay = 0;
    public long minPlayDelay = Integer.MAX_VALUE;
    public long maxSendDelay = 0;
    public long minSendDelay = Integer.MAX_VALUE;

    /**
     * Count of accepted latency samples; each running average weights its old value by this count.
     */
    public int sampleCount = 0;
    public long curAudioValue = 0;

    /**
     * Both bounded lists get the capacity read from "live.remote_state_list_count"; bitrate is
     * stored divided by 8.
     */
    public FixedLinkedList<Long> bitrateSamples;
    public FixedLinkedList<Integer> netStatusSamples;

    public SeiData lastSeiMessage;

    public float firstFrameDelay;
    public float firstFrameLatency;
    public @Nullable
    Future reportFuture;
    public @Nullable WeakReference<Context> contextRef;

    public String businessContext;

    /**
     * Shared across instances and read into "player_ins_cnt" at flush; this class never changes
     * it.
     */
    public static AtomicInteger playerInstanceCount = new AtomicInteger(0);

    /**
     * Copied into each instance's float map at flush, overwriting any instance value with the same
     * key.
     */
    public static HashMap<String, Float> sGlobalFloatValues = new HashMap<>();

    /**
     * While true, timeline events are recorded; the first standard-scenario flush writes the
     * timeline and clears the flag for the rest of the process. sColdStartPending works the same
     * way for "is_cold_start".
     */
    public volatile static boolean sFirstVideoPending = true;
    public static boolean sColdStartPending = true;

    /**
     * Both flags are read once at construction with default true; the first gates reportEvent, the
     * second gates reportPeriodic.
     */
    public boolean reportEventEnabled = FlowControlShell.getInstance().isFlowControl("ab_is_report_player_event_5150", true);
    public boolean reportTimingEnabled = FlowControlShell.getInstance().isFlowControl("ab_is_report_timing_5150", true);

    public volatile long lastUpdateTime = 0L;
    public volatile long lastReportTime = 0L;

    public Runnable reportRunnable;

    /**
     * Setup runs in order: the grey flag may swap in presized maps, the stat helpers are built,
     * config values are read, and only then are play_scenario, SDK_VERSION and the defaults
     * written, so every value lands in the final maps.
     */
    public PlayerReporter() {
        SimpleDateFormat formatterDateTime = new SimpleDateFormat("HH:mm:ss");
        sumValues = new HashMap<>();

        memCacheOptEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_report_map_opt_0649", false);

        // When run, makes sure the listener service is bound and asks it for a snapshot if a
        // service exists.
        reportRunnable = new Runnable() {
            @Override
            public void run() {
                ListenerShell listenerShell = ListenerShell.getInstance();
                listenerShell.ensureService();
                ListenerService service = listenerShell.service;
                if (service != null) {
                    service.getSnapshot();
                }
                new HashMap<>();
            }
        };

        // A capacity of 128 lets each map hold 96 entries at the default 0.75 load factor before
        // it resizes.
        if (memCacheOptEnabled) {
            floatReportMap = new HashMap<>(128);
            stringReportMap = new HashMap<>(128);
        }

        playControllerStats = new TimerReporter();
        playbackStats = new EventReporter();

        try {
            latencyLimit = Long.parseLong(ExpConfigShell.getInstance().getExpString("live.latency_limit", "30000"));
        } catch (Exception e) {
            PlayerLogger.i(TAG, reporterId, Log.getStackTraceString(e));
        }

        int count = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("live.remote_state_list_count", "10"), 10);
        bitrateSamples = new FixedLinkedList<>(count);
        netStatusSamples = new FixedLinkedList<>(count);

        Context ctx = AppShell.getInstance().getContext();

        // Target SDK of the app, or -1 when there is no context or no application info.
        int version = ctx == null || ctx.getApplicationInfo() == null ? -1 : ctx.getApplicationInfo().targetSdkVersion;
        putFloat("play_scenario", 1F);
        putFloat("SDK_VERSION", version);
        initDefaultValues();
    }


    /**
     * Records an event only before the first-video report and only in the standard scenario; the
     * first time seen for a name wins and later ones are ignored.
     */
    public void addTimelineEvent(String event, long time) {
        if (!sFirstVideoPending) return;
        if (isNonStandardScenario()) return;
        synchronized (this) {
            for (int i = 0; i < timelineEvents.size(); i++) {
                if (TextUtils.equals(timelineEvents.get(i).first, event)) {
                    return;
                }
            }
            timelineEvents.add(new Pair<>(event, time));
        }
    }

    /**
     * Closes an open "old_stall_duration" interval when playback fails, adding the elapsed time to
     * the stored total. For example, a stall that started 1000 ms ago on top of 500 stored gives
     * 1500.
     */
    public void checkStallOnError() {
        if (reported) {
            return;
        }
        Long start = eventStartTimes.get("old_stall_duration");
        if (start != null) {
            long duration = System.currentTimeMillis() - start;
            PlayerLogger.i(TAG, reporterId, "checkStallWhenError: old_stall_duration event duration is " + duration);
            eventStartTimes.remove("old_stall_duration");
            float lastDuration = getFloatValue("old_stall_duration");
            putFloat("old_stall_duration", Float.valueOf(duration) + lastDuration);
            PlayerLogger.i(TAG, reporterId, "checkStallWhenError setStallEnd lastDuration:" + lastDuration + "duration:" + duration);
        }

    }

    /**
     * For example, ("IVW", true) yields "IVW:1_".
     */
    public final String formatAbFlag(String name, boolean flag) {
        return name + ':' + (flag ? 1 : 0) + '_';
    }

    /**
     * Writes the per-session defaults: zero durations, a new trace id as play_id, and an ab_test
     * string such as "IVW:0_MDG:1_". Both the constructor and reset call it.
     */
    public final void initDefaultValues() {
        putFloat("playing_duration", 0);
        putFloat("old_stall_duration", 0);
        putString("play_id", PapmUtils.buildTraceId());

        String playerTestGroup = formatAbFlag("IVW", PlayerDNSProxy.isUseIPV6OnWifi())
                +
                formatAbFlag("MDG", InnerPlayerGreyUtil.isAB("ab_player_downgrade_v4_5910", false));
        putString("ab_test", playerTestGroup);
    }

    /**
     * A missing key or a null value gives 0, so callers that accumulate treat an unseen metric as
     * zero.
     */
    public float getFloatValue(String key) {
        if (floatReportMap.containsKey(key)) {
            Float v = floatReportMap.get(key);
            if (v != null) {
                return v;
            }
        }
        return 0;
    }

    /**
     * Sorts events by time, breaking ties by the name read as an integer, then writes the first as
     * "name_time" and each later one as "|name_offset" relative to the first time. For example,
     * ("3",1000), ("5",1200), ("4",1000) gives "3_1000|4_0|5_200".
     */
    public final String getFirstVideoTimeline() {
        if (timelineEvents.isEmpty()) {
            return "";
        }
        synchronized (this) {
            Collections.sort(timelineEvents, new Comparator<Pair<String, Long>>() {
                @Override
                public int compare(Pair<String, Long> o1, Pair<String, Long> o2) {
                    if (!o1.second.equals(o2.second)) {
                        return (int) (o1.second - o2.second);
                    } else {
                        // Tied times need names that parse as integers; otherwise parseInt throws.
                        return Integer.parseInt(o1.first) - Integer.parseInt(o2.first);
                    }
                }
            });

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(timelineEvents.get(0).first)
                    .append("_")
                    .append(timelineEvents.get(0).second);
            for (int i = 1; i < timelineEvents.size(); i++) {
                stringBuilder.append("|")
                        .append(timelineEvents.get(i).first)
                        .append("_")
                        .append(timelineEvents.get(i).second - timelineEvents.get(0).second);
            }
            return stringBuilder.toString();
        }
    }

    /**
     * A null message does nothing. A net status of 0 or more adds a bitrate and status sample, and
     * the source is always stored. Without a positive local timestamp the method stops before
     * computing latency.
     */
    public final void updateLatencyStats(SeiData message, long playDelay) {
        if (message == null) {
            return;
        }
        if (message.getNetStatus() >= 0) {
            bitrateSamples.add(message.getBitrate() / 8L);
            netStatusSamples.add(message.getNetStatus());
        }
        putString("source", message.getSource());

        long cur = TimeStampShell.getInstance().getTimestamp();
        if (cur <= 0) {
            return;
        }
        // Latency is local time minus the server time carried in the SEI message.
        latency = cur - message.getServerTime();
        cur = message.getServerTime();
        this.playDelay = playDelay;
        PlayerLogger.d(TAG, reporterId, "latency new is " + latency);
        long send_delay = message.getLocalLastSendDelay();
        sendDelay = send_delay;
        // Only samples in range feed min, max and average; the latest playDelay and sendDelay are
        // stored either way.
        if (latency >= 0 && latency <= latencyLimit) {
            if (latency < minLatency) {
                minLatency = latency;
            }

            if (latency > maxLatency) {
                maxLatency = latency;
            }

            // Integer running average: an average of 100 over 2 samples plus a new 130 gives
            // (200+130)/3 = 110, with the remainder truncated.
            avgLatency = (avgLatency * sampleCount + latency) / (sampleCount + 1);

            if (playDelay < minPlayDelay) {
                minPlayDelay = playDelay;
            }

            if (playDelay > maxPlayDelay) {
                maxPlayDelay = playDelay;
            }

            avgPlayDelay = (avgPlayDelay * sampleCount + playDelay) / (sampleCount + 1);

            if (send_delay < minSendDelay) {
                minSendDelay = send_delay;
            }

            if (send_delay > maxSendDelay) {
                maxSendDelay = send_delay;
            }

            avgSendDelay = (avgSendDelay * sampleCount + send_delay) / (sampleCount + 1);
            sampleCount++;
        }
    }

    /**
     * Clears the referent but keeps the reference object itself.
     */
    public void clearContext() {
        if ((contextRef != null))
            contextRef.clear();
    }

    public class ReportTask implements Runnable {
        @Override
        public void run() {
        }
    }
    @Nullable
    public ReportTask reportTask;
    /**
     * Read from a grey flag in the constructor; decides whether the report maps are replaced by
     * presized ones.
     */
    public boolean memCacheOptEnabled;

    /**
     * Does nothing once reported. It merges globals, derives the stall ratio, adds counters and
     * one-time flags, sends the periodic report and event 11, then the timing report. Only after
     * all of that succeeds is reported set; a throw leaves it false, though static flags already
     * cleared stay cleared.
     */
    public void flushReport() {
        if (reported) {
            return;
        }
        if (sGlobalFloatValues != null && sGlobalFloatValues.size() > 0) {
            for (Map.Entry<String, Float> entry : sGlobalFloatValues.entrySet()) {
                putFloat(entry.getKey(), entry.getValue());
            }
        }
        if (InnerPlayerGreyUtil.REPORTFIX) {
            Float playingDuration = null;
            Float stallDuration = null;
            // The ratio is recomputed only when all three keys exist. For example, stall 2000 over
            // playing 40000 gives 0.05; a missing or zero input gives 0.
            if (floatReportMap.containsKey("playing_duration") && floatReportMap.containsKey("stall_duration")
                    && floatReportMap.containsKey("stall_duration_ratio")) {
                playingDuration = floatReportMap.get("playing_duration");
                stallDuration = floatReportMap.get("stall_duration");
                if (playingDuration != null && stallDuration != null) {
                    putFloat("stall_duration_ratio", stallDuration > 0 && playingDuration > 0 ? stallDuration / playingDuration : 0);
                } else {
                    putFloat("stall_duration_ratio", 0);
                }
            } else {
                putFloat("stall_duration_ratio", 0);
            }
        }
        Float scenario = floatReportMap.get("play_scenario");
        putFloat("cur_audio_value", curAudioValue);
        putFloat("player_ins_cnt", PlayerReporter.playerInstanceCount.get());
        if (InnerPlayerGreyUtil.ENABL_PLAYCONTROLLERMANAGER_REPORT_DATA) {
            putFloat("playcontroller_count", TimerReporter.instanceCount.get());
        }
        // The per-stall averages from playbackStats are written only when at least one stall was
        // counted.
        if (floatReportMap != null && playbackStats.stallCount > 0) {
            floatReportMap.put("avg_playing_duration_ps", (float) playbackStats.avgPlayingDuration);
            floatReportMap.put("avg_stall_duration_ps", (float) playbackStats.avgStallDuration);
        }
        // Closes the "t_pc_stop" timer if one was started, so the elapsed time is in the final
        // maps.
        recordElapsed("t_pc_stop");

        try {
            if (sColdStartPending) {
                floatReportMap.put("is_cold_start", 1.0f);
                sColdStartPending = false;
            }
            if (sFirstVideoPending && !isNonStandardScenario()) {
                stringReportMap.put("first_video_cold_start", "1");
                stringReportMap.put("first_video_timeline", getFirstVideoTimeline());
                sFirstVideoPending = false;
            }
            if (InnerPlayerGreyUtil.REPORTFIX) {
                putFloat("rebuild_flag", 0);
            }
            PlayerLogger.i(TAG, reporterId, "float report map is " + floatReportMap);
            PlayerLogger.i(TAG, reporterId, "string report map is " + stringReportMap);
            // The timing report uses id 10225 when the scenario is 0 or 2, and 10029 otherwise,
            // including when the scenario is missing.
            long trackId = 10029;
            if (scenario != null) {
                if (scenario == 0 || scenario == 2) {
                    trackId = 10225;
                }
            }
            // Called with no player, so the periodic report carries only stored values.
            reportPeriodic(null);
            reportEvent(11);
            TrackerShell.getInstance().trackTiming(trackId, stringReportMap, floatReportMap);
            reported = true;
        } catch (Throwable t) {
            PlayerLogger.e(TAG, reporterId, t.toString());
        }

    }

    /**
     * Ignored after reporting and for a null or empty key.
     */
    public void putFloat(String key, float value) {
        if (reported) {
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            floatReportMap.put(key, value);
        }
    }

    /**
     * A URL starting with "file" sets the cache flag to 1, and anything else sets it to 0. An
     * empty URL also sets 0, and putString then drops it, leaving any earlier playing_url in
     * place.
     */
    public void setPlayingUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("file")) {
                putFloat("is_download_from_cache", 1);
            } else {
                putFloat("is_download_from_cache", 0);
            }
        } else {
            putFloat("is_download_from_cache", 0);
        }
        putString("playing_url", url);
    }

    /**
     * A count of 0 zeroes the counter, drops any open old-stall start and zeroes its total; a
     * count of 1 adds one stall; any other value is ignored.
     */
    public void onStallCount(int count) {
        if (count == 0) {
            stallCount = 0;
            eventStartTimes.remove("old_stall_duration");
            putFloat("old_stall_duration", 0);
        } else if (count == 1) {
            stallCount++;
        }
    }

    /**
     * Adds the time since the matching setStallStart to the stored total: 300 stored plus a stall
     * started 200 ms ago gives 500. Removing the start makes a second call without a new start do
     * nothing.
     */
    public void setStallEnd(String key) {
        if (reported) {
            return;
        }
        Long start = eventStartTimes.get(key);
        if (start == null) {
            return;
        }
        long duration = System.currentTimeMillis() - start;
        PlayerLogger.i(TAG, reporterId, key + " event duration is " + duration);
        eventStartTimes.remove(key);
        float lastDuration = getFloatValue(key);
        putFloat(key, Float.valueOf(duration) + lastDuration);
        PlayerLogger.i(TAG, reporterId, "setStallEnd lastDuration:" + lastDuration + "duration:" + duration);
    }

    public void putString(String key, String value) {
        // "business_context" is still accepted after reporting, so reset can carry it into the
        // next session.
        boolean business = !TextUtils.isEmpty(key) && TextUtils.equals(key, "business_context");
        if (!business && reported) {
            return;
        }
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            stringReportMap.put(key, value);
        }
    }

    /**
     * A second start for the same key before its end overwrites the first start time.
     */
    public void setStallStart(String key) {
        if (reported) {
            return;
        }
        long time = System.currentTimeMillis();
        eventStartTimes.put(key, time);
    }

    /**
     * Unlike setStallEnd, this replaces the stored value with the elapsed time instead of adding
     * to it, and writes straight to the map.
     */
    public void recordElapsed(String keyFlag) {
        if (reported) {
            return;
        }
        Long start = eventStartTimes.get(keyFlag);
        if (start == null) {
            return;
        }
        long duration = System.currentTimeMillis() - start;
        floatReportMap.put(keyFlag, Float.valueOf(duration));
        PlayerLogger.i(TAG, reporterId, keyFlag + " time is " + duration);
        eventStartTimes.remove(keyFlag);
    }

    /**
     * Parses the raw SEI bytes, and an unparsable payload is ignored. Each attached JSON message
     * is checked for type 101, which triggers the SEI notifier, and a failure in one message does
     * not stop the rest. A positive server time makes the parsed data the latest message and feeds
     * the latency stats.
     */
    public void onSeiData(byte[] seiData, long playDelay) {
        SeiData data = SeiData.parseSeiData(seiData);
        if (data == null)
            return;
        if (data.hasSeiMessage()) {
            for (JsonObject result : data.getMessageList()) {
                try {
                    int type = new JSONObject(result.toString()).optInt("type", -1);
                    PlayerLogger.e(TAG, reporterId, "parseSeiMessage is " + type);
                    if (type == 101) {
                        SeiNotifyShell notifyShell = SeiNotifyShell.Holder.INSTANCE;
                        notifyShell.prepare();
                        notifyShell.dispatch();
                        lastSeiMessage = null;
                        updateLatencyStats(lastSeiMessage, playDelay);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (data.getServerTime() > 0) {

            lastSeiMessage = data;
            updateLatencyStats(lastSeiMessage, playDelay);
        }
    }

    /**
     * Keys whose bundle values are added to a saved sum in sumValues when the
     * play-controller-manager flag is on.
     */
    public String[] sumKeys = new String[]{
            "playing_duration",
            "stall_duration",
            "old_playing_duration",
            "old_stall_duration",
            "stall_count",
            "loop_count",
            "total_pkt_byte_size",
            "total_audio_duration",
            "abnormal_total_stall_duration",
            "read_network_data_length"
    };

    /**
     * Saved partial sums keyed as in sumKeys; an entry is removed once it is merged into a
     * reported value, and reset clears them all.
     */
    public Map<String, Float> sumValues;
    /**
     * The raw "playing_duration" from the last bundle, not the summed one; -1 until a bundle
     * carries it.
     */
    public float playingDuration = -1f;

    /**
     * In a non-standard scenario every event type is forwarded; in the standard one only types 16
     * and 18 are, unless the grey flag enables all video events.
     */
    public void reportEvent(int eventType) {
        if (reported) {
            return;
        }
        if (!reportEventEnabled) {
            return;
        }
        if (isNonStandardScenario()) {
            playbackStats.reportEvent(eventType, stringReportMap, floatReportMap, eventStartTimes);
        } else if (InnerPlayerGreyUtil.enableVideoEventReport ||
                eventType == 16 ||
                eventType == 18) {
            playbackStats.reportEvent(eventType, stringReportMap, floatReportMap, eventStartTimes);
        }

    }

    /**
     * Reads player properties into a parameter holder first, then stores them. A non-standard
     * scenario also stores average TCP speed divided by 1024 and updates traffic.
     */
    public void collectPlayerData(TronMediaPlayer player) {
        ICoreParameter imp = new CoreParameter();

        if (player != null) {
            imp.setInt64("int64_cur_audio_value", ((Long) player.getPropertyLong(TronMediaPlayer.PROP_INT64_CUR_AUDIO_VALUE, 0l)).longValue());
            imp.setInt32("int32_video_decode", ((int) player.getPropertyLong(TronMediaPlayer.PROP_INT64_VIDEO_DECODER, 0l)));
            imp.setFloat("float_avg_tcp_speed", player.getPropertyFloat(TronMediaPlayer.PROP_FLOAT_AVG_TCP_SPEED, 0));
            imp.setObject("obj_track_bundle", player.getTrackerBundle());
        }

        PlayerLogger.i(TAG, reporterId, "FINAL_REPORT_VAL end");
        if (isNonStandardScenario()) {
            putFloat("avg_tcp_speed", imp.getFloat("float_avg_tcp_speed") / 1024f);
            updateTraffic(player);
        }
        curAudioValue = imp.getInt64("int64_cur_audio_value");
        putFloat("codec_type", imp.getInt32("int32_video_decode"));
        Bundle bundle = (Bundle) imp.getObject("obj_track_bundle");
        if (bundle != null) {
            // The native ab_test string is joined with the existing one, native part first.
            // Removing it from the bundle stops the loop below from storing it again as a plain
            // string.
            if (bundle.containsKey("native_concated_ab_test")) {
                String nativeABTest = bundle.getString("native_concated_ab_test", "");
                String finalABTest = stringReportMap.get("ab_test");
                if (finalABTest != null) {
                    finalABTest = StringHelper.concatTwo(nativeABTest, finalABTest);
                } else {
                    finalABTest = nativeABTest;
                }
                putString("ab_test", finalABTest);
                bundle.remove("native_concated_ab_test");
            }
            boolean isUsePlayControllerManager = InnerPlayerGreyUtil.ENABLE_USE_PLAYCONTROLLERMANAGER;
            PlayerLogger.i(TAG, reporterId, "sumData end trackBundle size: " + bundle.size());
            // Long values are stored as floats, Float values may be summed first, String values go
            // through putString, and any other type is skipped.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Long) {
                    long incValue = (Long) value;
                    putFloat(key, incValue);
                    continue;
                }
                if (value instanceof Float) {
                    float incValue = (Float) value;
                    if (isUsePlayControllerManager) {
                        if (isUsePlayControllerManager) {
                            if (!"avg_bitrate".equals(key)) {
                                // For a key in sumKeys, the saved sum is added to the current
                                // value and then dropped, so it is counted only once.
                                for (String sKey : sumKeys) {
                                    if (sKey.equals(key)) {
                                        if (sumValues.containsKey(key)) {
                                            float sumVal = sumValues.get(key);
                                            PlayerLogger.i(TAG, reporterId, "key: " + key + " sumVal: " + sumVal + " curVal: " + incValue);
                                            incValue += sumVal;
                                            sumValues.remove(key);
                                        }
                                    }
                                }

                            } else {
                                // avg_bitrate is rebuilt from summed bytes and audio duration as
                                // 8*bytes/duration/1000. For example, 500000 bytes over 4000 gives
                                // 1.0. The sums are dropped only when the duration is nonzero, and
                                // Bundle.getFloat returns 0 for an absent key.
                                if (sumValues.containsKey("total_audio_duration")
                                        && sumValues.containsKey("total_pkt_byte_size")) {
                                    float sumByteSize = sumValues.get("total_pkt_byte_size");
                                    float currValue = bundle.getFloat("total_pkt_byte_size");
                                    sumByteSize += currValue;
                                    float sumDuration = sumValues.get("total_audio_duration");
                                    currValue = bundle.getFloat("total_audio_duration");
                                    sumDuration += currValue;

                                    PlayerLogger.i(TAG, reporterId, "key: " + "total_pkt_byte_size" + " sumVal: "
                                            + sumValues.get("total_pkt_byte_size")
                                            + " curVal: " + bundle.getFloat("total_pkt_byte_size"));
                                    PlayerLogger.i(TAG, reporterId, "key: " + "total_audio_duration" + " sumVal: "
                                            + sumValues.get("total_audio_duration")
                                            + " curVal: " + bundle.getFloat("total_audio_duration"));
                                    if (sumDuration != 0) {
                                        incValue = 8 * sumByteSize / sumDuration / 1000;
                                        sumValues.remove("total_pkt_byte_size");
                                        sumValues.remove("total_audio_duration");
                                        sumValues.remove("avg_bitrate");
                                    }
                                }

                            }
                        }
                        putFloat(key, incValue);
                    } else {
                        putFloat(key, (Float) value);
                    }
                    if ("first_video_frame_rendering_duration".equals(key)) {
                        continue;
                    }
                    if ("fst_really_start_dur".equals(key)) {
                        continue;
                    }
                    // Keeps the bundle's own value, before any summing, as the session playing
                    // duration.
                    if ("playing_duration".equals(key)) {
                        playingDuration = (Float) value;
                    }
                    continue;
                }

                if (value instanceof String) {
                    putString(key, (String) value);
                }


            }
        }
        PlayerLogger.i(TAG, reporterId, "reportBefore end");

    }

    public EventReporter playbackStats;

    /**
     * Starts a new session: it clears the maps, timers, sums and latency statistics, keeps
     * business_context, and rewrites the defaults. Timeline events, the latest latency and delay
     * values, the sample lists and playingDuration are left as they were.
     */
    public void reset() {
        playControllerStats.reportedValue = 0F;
        reported = false;
        stallCount = 0;
        businessContext = stringReportMap.get("business_context");
        stringReportMap.clear();
        floatReportMap.clear();
        eventStartTimes.clear();
        sumValues.clear();
        avgLatency = 0;
        maxLatency = 0;
        minLatency = Integer.MAX_VALUE;
        avgSendDelay = 0;
        maxSendDelay = 0;
        minSendDelay = Integer.MAX_VALUE;
        avgPlayDelay = 0;
        maxPlayDelay = 0;
        minPlayDelay = Integer.MAX_VALUE;
        sampleCount = 0;
        curAudioValue = 0;
        if (!TextUtils.isEmpty(businessContext)) {
            stringReportMap.put("business_context", businessContext);
        }
        initDefaultValues();
    }


    /**
     * Key for cumulative player traffic, stored in MiB.
     */
    final static String TRAFFIC_TOTAL = "traffic_total";

    /**
     * Converts the player's byte count to MiB and stores it. The change from the previous total
     * becomes the "traffic" value of the next periodic report, so 10.0 followed by 12.5 reports
     * 2.5. A null player reads as 0.
     */
    public final void updateTraffic(@Nullable TronMediaPlayer player) {
        long totalTraffic = player != null ? player.getPropertyLong(TronMediaPlayer.PROP_INT64_TRAFFIC_STATISTIC_BYTE_COUNT, 0) : 0;

        float preValue = getFloatValue(TRAFFIC_TOTAL);
        float curValue = totalTraffic * 1.0f / (1024 * 1024);
        float diffValue = curValue - preValue;
        playControllerStats.reportedValue = diffValue;
        putFloat(TRAFFIC_TOTAL, curValue);
    }

    public TimerReporter playControllerStats;


    /**
     * Sent only when timing reports are enabled and either the scenario is non-standard or the
     * grey flag enables video event reports. The stored maps are copied into new maps built here,
     * the latest latency, delay, stall and audio values are added, and the task is posted to the
     * shared executor.
     */
    public void reportPeriodic(@Nullable TronMediaPlayer player) {
        if (reported) {
            return;
        }
        if (!reportTimingEnabled) {
            return;
        }
        if (!isNonStandardScenario() && !InnerPlayerGreyUtil.enableVideoEventReport) {
            return;
        }
        HashMap<String, String> reportAttachData = new HashMap<>();
        HashMap<String, Float> reportData = new HashMap<>();

        PapmUtils.copyStringFields(stringReportMap, reportAttachData);

        PapmUtils.copyFloatFields(floatReportMap, reportData);
        reportData.put("send_delay", (float) sendDelay);
        reportData.put("latency", (float) latency);
        reportData.put("play_delay", (float) playDelay);
        reportData.put("stall_count", (float) stallCount);
        reportData.put("cur_audio_value", (float) curAudioValue);
        // Live player values are added only when a player is given; its cur_audio_value replaces
        // the stored one.
        if (player != null) {
            reportData.put("avdiff", player.getPropertyFloat(TronMediaPlayer.PROP_FLOAT_AVDIFF, 0.0F));
            reportData.put("video_cache", (float) player.getPropertyLong(TronMediaPlayer.PROP_INT64_VIDEO_CACHED_DURATION, 0L));
            reportData.put("audio_cache", (float) player.getPropertyLong(TronMediaPlayer.PROP_INT64_AUDIO_CACHED_DURATION, 0L));
            reportData.put("tcp_speed", player.getPropertyLong(TronMediaPlayer.PROP_INT64_TCP_SPEED, 0L) / 1024.0F);
            reportData.put("video_fps", player.getPropertyFloat(TronMediaPlayer.PROP_FLOAT_VIDEO_OUTPUT_FRAMES_PER_SECOND, 0.0F));
            reportData.put("cur_audio_value", (float) player.getPropertyLong(TronMediaPlayer.PROP_INT64_CUR_AUDIO_VALUE, 0L));
        }
        reportData.put("traffic", playControllerStats.reportedValue);
        reportData.put("period_time", (float) playControllerStats.reportInterval);
        ThreadPoolDelegate.Holder.INSTANCE.executor.post(ThreadBiz.AVSDK, "PlayerTimerReporter#report",
                new TimerReportTask(playControllerStats, reportData, reportAttachData));
    }
}
