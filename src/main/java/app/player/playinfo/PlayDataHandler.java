/*
 * Turns a PlayRequest into the stream URL the player should open and the decoder choices that go
 * with it. A constructor first loads the soft-decode ban configs. It then runs initCapabilities,
 * which begins with applyJsonResult/parseJsonInfo; those may rebuild playOption from remote
 * play-info JSON. initCapabilities then sets the RTC and H.265 hardware/software flags from device
 * capability, exception counters and config, and chooses default streams. initSpeedEvaluator
 * creates the StreamPicker that pickLevel needs. reportBusinessContext runs pickUrl, which walks
 * RTC H.265, RTC H.264, H.265 and H.264 in turn and clears flags for each path that yields
 * nothing, then reports any downgrade into the shared PlayControlState.
 */
package app.player.playinfo;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.TronRtcLivePlay;
import com.media.tronplayer.net.PlayerNetManager;
import com.media.tronplayer.preload.PreloadSource;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream;
import com.valdanor.pdd_av_foundation.playcontrol.data.PlayConstant;
import com.valdanor.pdd_av_foundation.playcontrol.manager.PreloaderApi;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.obtedor.util.PapmUtils;
import player.hevc.HevcExceptionCounter;
import player.preload.PickStreamTask;
import player.preload.PlayerPreloadManager;
import player.preload.UpdateHostTask;
import player.preload.UsedByPreloaderTask;
import app.player.engine.PlayControlState;
import app.shell.AppService;
import app.shell.AppShell;
import app.shell.ExpConfigShell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayDataHandler {
    private static final String TAG = "PlayDataHandler";
    /**
     * Static, so parsers are shared by every instance; it is keyed by the raw remotePlayInfo
     * string and is written only after a successful parse in parseJsonInfo.
     */
    public static final LruCache<String, PlayInfoParser> parserCache;

    static {
        InnerPlayerGreyUtil.isAB("ab_use_remote_playinfo_6100", false);
        // LruCache with the default sizeOf counts entries, so at most five parsers are kept and
        // the least recently used one is evicted first.
        parserCache = new LruCache<>(5);
    }

    /**
     * Built from this object's hashCode and passed as the second argument of every log call, so
     * lines from concurrent handlers can be told apart.
     */
    public String logTag = "" + hashCode();

    /**
     * Set by parseJsonInfo; it gates both the playOption rewrite in applyJsonResult and any level
     * picking in pickLevel.
     */
    public boolean jsonParsed = false;

    /**
     * Assigned in both constructors before anything reads it, and given the stringStats map of
     * this handler.
     */
    @NonNull
    public PlayInfoParser jsonParser;
    /**
     * May be replaced by applyJsonResult with a request rebuilt from the parsed JSON, so later
     * reads see the JSON values rather than the caller's.
     */
    @Nullable
    public PlayRequest playOption;

    @Nullable
    public PlayControlState businessContext;

    /**
     * Receives "live_parser_failed" when the live JSON path fails.
     */
    @NonNull
    public Map<String, Float> floatStats = new HashMap<>();
    @NonNull
    public Map<String, String> stringStats = new HashMap<>();
    /**
     * Filled by pickLevel with its report parameters, each converted from long to float.
     */
    @NonNull
    public Map<String, Float> levelStats = new HashMap<>();

    /**
     * The RTC path flags (useRtc, useHwH265, useSwH265) are set in initCapabilities and cleared by
     * pickUrl when that path has no usable URL.
     */
    public boolean useRtc;
    public boolean useHwH265;
    public boolean useSwH265;
    /**
     * Null means not loaded yet; parseSoftDecodeConfig fills it at most once, defaulting to an
     * empty string.
     */
    public String forbidSoftHevcConfig;

    public String forbidSoftAvcConfig;
    public boolean useSwAvc;
    /**
     * The two Fallback flags play the role of useHwH265/useSwH265 on the non-RTC path, as chosen
     * by useHwH265Allowed and useSwH265Allowed.
     */
    public boolean useHwH265Fallback;
    public boolean useSwH265Fallback;
    /**
     * When true, pickUrl also level-picks from the RTC lists, and initSpeedEvaluator enables the
     * RTC speed evaluator.
     */
    public boolean abPickSample = InnerPlayerGreyUtil.isABWithMemCache("ab_pick_stream_sample_0645", false);
    /**
     * The four default streams are chosen in initCapabilities and used by pickUrl whenever level
     * picking does not produce a stream.
     */
    public BitStream defaultH264PlayStream;
    public BitStream defaultH265PlayStream;

    public BitStream defaultH264RtcStream;

    public BitStream defaultH265RtcStream;
    /**
     * Created by initSpeedEvaluator; while it is null, pickLevel selects nothing in its
     * level-picking branches.
     */
    @Nullable
    public StreamPicker levelPicker;
    public boolean speedEvaluatorEnabled;
    public boolean speedEvaluatorEnabledRtc = false;
    /**
     * When true and this is not an onlyPrepare handler, pickLevel passes null report parameters,
     * so no level statistics are gathered.
     */
    public boolean abLimitOnlyPrepareReport = InnerPlayerGreyUtil.isABWithMemCache("ab_limit_only_prepare_report_pick_6470", false);
    /**
     * Set only in pickLevel's candidate mode (useStream false, scene type 1) and reset to null
     * after the other picking modes.
     */
    @Nullable
    public List<BitStream> candidateStreams;
    @Nullable
    public BitStream selectedStream;
    public boolean onlyPrepare;

    /**
     * Hosts are reported only when present; the update is queued on the preload manager and runs
     * when that manager is ready, not inside this call.
     */
    public final void reportEvent(String name, @Nullable String extraInfo) {
        if (extraInfo != null) {
            PlayerPreloadManager.getInstance().runWhenReady(new UpdateHostTask(name, extraInfo));
        }
    }

    /**
     * Returns the selected stream's playUrl field. It returns empty when nothing is selected, or
     * when the active path forbids hardware H.265 but allows software H.265; for example useRtc
     * false, useHwH265Fallback false and useSwH265Fallback true gives "".
     */
    public String getPlayUrl() {
        if (selectedStream == null) {
            return "";
        }
        if (!useHwH265Allowed()) {
            if (useSwH265Allowed()) {
                return "";
            }
        }
        return selectedStream.playUrl;
    }

    /**
     * Reads the RTC flag when useRtc is set and the Fallback flag otherwise, so it reflects any
     * downgrade pickUrl has applied.
     */
    public boolean useHwH265Allowed() {
        if (useRtc) {
            return useHwH265;
        } else {
            return useHwH265Fallback;
        }
    }

    public boolean useSwH265Allowed() {
        if (useRtc) {
            return useSwH265;
        } else {
            return useSwH265Fallback;
        }
    }

    /**
     * Must run before pickLevel so that levelPicker exists; the constructors call it after
     * initCapabilities, so priority and sceneType come from the JSON-rebuilt request.
     */
    public final void initSpeedEvaluator() {
        levelPicker = new StreamPicker();
        int sceneType = 0;
        int priority = 0;
        if (playOption != null) {
            sceneType = playOption.sceneType;
            priority = playOption.priority;
        }
        // Evaluator type 1 serves the regular stream lists, and type 2 (below) serves the RTC
        // lists. Both default to scene 0 and priority 0 when there is no request.
        speedEvaluatorEnabled = PlayerNetManager.getInstance().speedEvaluatorEnabled(1, sceneType, priority);
        if (abPickSample) {
            speedEvaluatorEnabledRtc = PlayerNetManager.getInstance().speedEvaluatorEnabled(2, sceneType, priority);
        }
    }

    /**
     * A missing service is reported and treated as "check disabled". Capability 3006 is queried
     * only when the service enables the check, so the result is false unless both hold.
     */
    public final boolean isPcmSupported() {
        AppShell shell = AppShell.getInstance();
        shell.ensureService();
        AppService service = shell.service;
        boolean pcmCheckEnabled;
        if (service != null) {
            pcmCheckEnabled = service.isPcmCheckEnabled();
        } else {
            shell.reportMissingImpl();
            pcmCheckEnabled = false;
        }
        boolean supported = false;
        if (pcmCheckEnabled) {
            PlayerLogger.i("PlayerSessionCapabilityUtil", "", "isSupportPCM called");
            if (TronMediaPlayer.isSupportAVCapability(3006)) {
                supported = true;
            }
        }
        return supported;
    }

    /**
     * Must run before initCapabilities, which reads both fields for its ban matching. The null
     * checks make repeated calls load each value only once.
     */
    public final void parseSoftDecodeConfig() {
        if (forbidSoftHevcConfig == null) {
            forbidSoftHevcConfig = ExpConfigShell.getInstance().getExpValue("forbid_soft_decodec_hevc", "");
            PlayerLogger.i(TAG, logTag, "parseBanSoftDecodeConfig: " + forbidSoftHevcConfig);
        }
        if (forbidSoftAvcConfig == null) {
            forbidSoftAvcConfig = ExpConfigShell.getInstance().getExpValue("forbid_soft_decodec_avc", "");
            PlayerLogger.i(TAG, logTag, "parseBanSoftDecodeAvcConfig: " + forbidSoftAvcConfig);
        }
    }

    /**
     * Tries each path in order, using level picking first and the path's default stream second,
     * and returns true on the first success. The two arguments are passed straight to pickLevel. A
     * path that fails clears its flags so getPlayUrl and reportBusinessContext see the downgrade.
     * It returns false only when even the default H.264 play stream lacks a URL.
     */
    public boolean pickUrl(boolean useStream, boolean useLevelPicker) {
        boolean hasDefaultPlayUrl = !TextUtils.isEmpty(null);
        // On the RTC path either decoder counts as H.265 capable; realUseSwH265 below does the
        // same with the non-RTC Fallback flags.
        boolean realUseHwH265 = useHwH265 || useSwH265;
        boolean realUseSwH265 = useHwH265Fallback || useSwH265Fallback;
        if (hasDefaultPlayUrl) {
            BitStream.Builder builder = new BitStream.Builder();
            builder.url(null);
            selectedStream = builder.build();
            PlayerLogger.i(TAG, logTag, "default play Url Used");
            return true;
        }
        // RTC picks pass speed level 3 when PCM is supported and 2 otherwise, and use the RTC
        // speed evaluator.
        if (useRtc && realUseHwH265) {
            if (abPickSample
                    && playOption != null
                    && pickLevel(useStream, useLevelPicker, isPcmSupported() ? 3 : 2, playOption.h265RtcStreams, speedEvaluatorEnabledRtc)) {
                PlayerLogger.i(TAG, logTag, "Rtc H265 url picked");
                return true;
            }
            if (defaultH265RtcStream != null && !TextUtils.isEmpty(defaultH265RtcStream.url)) {
                selectedStream = defaultH265RtcStream;
                PlayerLogger.i(TAG, logTag, "Rtc H265 Url Used");
                return true;
            } else {
                // Clearing both RTC H.265 flags lets the RTC H.264 attempt follow, and makes
                // reportBusinessContext record an H.265-to-H.264 downgrade.
                useHwH265 = false;
                useSwH265 = false;
                PlayerLogger.w(TAG, logTag, "Rtc H265 Url is Empty!");
            }
        }
        if (useRtc) {
            if (abPickSample
                    && playOption != null
                    && pickLevel(useStream, useLevelPicker, isPcmSupported() ? 3 : 2, playOption.h264RtcStreams, speedEvaluatorEnabledRtc)) {
                PlayerLogger.i(TAG, logTag, "Rtc H264 url picked");
                return true;
            }
            if (defaultH264RtcStream != null && !TextUtils.isEmpty(defaultH264RtcStream.url)) {
                selectedStream = defaultH264RtcStream;
                PlayerLogger.i(TAG, logTag, "Rtc H264 Url Used");
                return true;
            } else {
                // With useRtc false, the later checks and useHwH265Allowed/useSwH265Allowed switch
                // to the non-RTC Fallback flags.
                useRtc = false;
                PlayerLogger.w(TAG, logTag, "Rtc Url is Empty!");
            }
        }
        // Non-RTC paths pass speed level 1 and the regular evaluator. Unlike the RTC defaults,
        // their default streams also report their host through reportEvent.
        if (realUseSwH265) {
            if (playOption != null && pickLevel(useStream, useLevelPicker, 1, playOption.h265Streams, speedEvaluatorEnabled)) {
                PlayerLogger.i(TAG, logTag, "H265 url picked");
                return true;
            }
            if (defaultH265PlayStream != null && !TextUtils.isEmpty(defaultH265PlayStream.url)) {
                selectedStream = defaultH265PlayStream;
                reportEvent(selectedStream.url, selectedStream.host);
                PlayerLogger.i(TAG, logTag, "H265 Url Used");
                return true;
            } else {
                useHwH265Fallback = false;
                useSwH265Fallback = false;
                PlayerLogger.w(TAG, logTag, "H265 Url is Empty!");
            }
        }
        if (defaultH264PlayStream != null && !TextUtils.isEmpty(defaultH264PlayStream.url)) {
            // H.264 level picking is tried only when a default H.264 stream with a URL exists, so
            // that stream is always available as the fallback.
            if (playOption != null && pickLevel(useStream, useLevelPicker, 1, playOption.h264Streams, speedEvaluatorEnabled)) {
                PlayerLogger.i(TAG, logTag, "H264 url picked");
                return true;
            }
            selectedStream = defaultH264PlayStream;
            reportEvent(selectedStream.url, selectedStream.host);
            PlayerLogger.i(TAG, logTag, "H264 Url Used");
            return true;
        }
        // Reached only when every path failed; selectedStream may still hold a value from an
        // earlier call.
        PlayerLogger.e(TAG, logTag, "H264 is Empty!");
        if (selectedStream == null) {
            PlayerLogger.e(TAG, logTag, "parse play BitStream failed");
        }
        return false;
    }

    /**
     * playOption must be non-null here; applyJsonResult checks this and calls it only when
     * remotePlayInfo is non-null. The live path parses remotePlayInfo in place, and the non-live
     * path delegates to jsonParser.parse.
     */
    public final void parseJsonInfo(boolean isLive) {
        boolean parsed = false;
        if (isLive) {
            String playInfo = playOption.remotePlayInfo;
            if (playInfo != null && !TextUtils.isEmpty(playInfo)) {
                try {
                    PlayerLogger.i("PlayInfoJsonParser", "", "begin parse live json");
                    JSONObject object = new JSONObject(playOption.remotePlayInfo);
                    // 记录缺失的字段
                    if (!object.has("ifH265")) {
                        jsonParser.reportJsonError("if_h265");
                    }
                    if (!object.has("ifSoftH265")) {
                        jsonParser.reportJsonError("if_soft_h265");
                    }
                    if (!object.has("selectType")) {
                        jsonParser.reportJsonError("select_type");
                    }
                    if (!object.has("rtcPlay")) {
                        jsonParser.reportJsonError("rtc_play");
                    }
                    if (!object.has("net")) {
                        jsonParser.reportJsonError("net");
                    } else {
                        // net is assigned only when present, so otherwise the parser keeps its
                        // existing value.
                        jsonParser.net = object.optInt("net");
                    }
                    jsonParser.ifH265 = object.optBoolean("ifH265");
                    jsonParser.ifSoftH265 = object.optBoolean("ifSoftH265");
                    jsonParser.hasRtc = object.optBoolean("rtcPlay");
                    jsonParser.selectType = object.optInt("selectType");
                    // Either way the four lists are parsed from strings; in the else branch any
                    // JSONException from the JSONArray constructors lands in the catch below as
                    // serialization_failed.
                    if (jsonParser.jsonParseFixEnabled) {
                        jsonParser.h264Streams = jsonParser.parseStreamsByPlayUrl(object.optString("playUrlList"));
                        jsonParser.h265Streams = jsonParser.parseStreamsByPlayUrl(object.optString("h265UrlList"));
                        jsonParser.h264RtcStreams = jsonParser.parseStreamsByPlayUrl(object.optString("h264RtcList"));
                        jsonParser.h265RtcStreams = jsonParser.parseStreamsByPlayUrl(object.optString("h265RtcList"));
                    } else {
                        JSONArray playUrlArray = new JSONArray(object.optString("playUrlList"));
                        JSONArray h265UrlArray = new JSONArray(object.optString("h265UrlList"));
                        JSONArray h264RtcArray = new JSONArray(object.optString("h264RtcList"));
                        JSONArray h265RtcArray = new JSONArray(object.optString("h265RtcList"));
                        jsonParser.h264Streams = jsonParser.parsePlayUrlArray(playUrlArray);
                        jsonParser.h265Streams = jsonParser.parsePlayUrlArray(h265UrlArray);
                        jsonParser.h264RtcStreams = jsonParser.parsePlayUrlArray(h264RtcArray);
                        jsonParser.h265RtcStreams = jsonParser.parsePlayUrlArray(h265RtcArray);
                    }
                    // Parsing counts as successful only if at least one of the four lists has an
                    // entry; all empty is reported as null_url_list.
                    if (jsonParser.h264Streams.size() <= 0 && jsonParser.h265Streams.size() <= 0
                            && jsonParser.h264RtcStreams.size() <= 0 && jsonParser.h265RtcStreams.size() <= 0) {
                        jsonParser.reportJsonError("null_url_list");
                    } else {
                        parsed = true;
                        PlayerLogger.i("PlayInfoJsonParser", "", "parse json success");
                    }
                } catch (JSONException e) {
                    if (e.getMessage() != null) {
                        PlayerLogger.e("PlayInfoJsonParser", "", e.getMessage());
                    }
                    jsonParser.reportJsonError("serialization_failed");
                }
            } else {
                jsonParser.reportJsonError("nil");
            }
        } else {
            parsed = jsonParser.parse(playOption);
        }
        jsonParsed = parsed;

        // A failed live parse retries with the generic parser and records live_parser_failed = 1.0
        // whether or not the retry succeeds.
        if (isLive && !parsed) {
            jsonParsed = jsonParser.parse(playOption);
            floatStats.put("live_parser_failed", 1.0f);
        }
        if (jsonParsed) {
            // The key is non-null here, because parseJsonInfo runs only when remotePlayInfo is
            // non-null.
            parserCache.put(playOption.remotePlayInfo, jsonParser);
        }
    }

    /**
     * Expects playOption to be set. JSON is applied first so every flag and default stream below
     * is computed from the rebuilt request.
     */
    public final void initCapabilities() {
        applyJsonResult();

        PlayerLogger.i(TAG, logTag, "originUseRtc = " + playOption.useRtc + " originUseHwH265 = " + playOption.useHwH265 + " originUseSwH265 = " + playOption.useSwH265 + " originSmallWindow = " + false + " forceNotUseHwH265 = " + playOption.forceNotUseHwH265 + " forceNotUseSwH265 = " + playOption.forceNotUseSwH265);

        boolean rtcSupported;
        // RTC needs all three: the caller asks for it, the service reports the feature for the RTC
        // API level, and fastOpen is off. A missing service counts as no feature.
        if (playOption.useRtc) {
            AppShell shell = AppShell.getInstance();
            int apiLevel = TronRtcLivePlay.getApiLevel();
            shell.ensureService();
            AppService service = shell.service;
            boolean hasFeature;
            if (service != null) {
                hasFeature = service.hasFeature(apiLevel);
            } else {
                shell.reportMissingImpl();
                hasFeature = false;
            }
            rtcSupported = hasFeature && !playOption.fastOpen;
        } else {
            rtcSupported = false;
        }
        useRtc = rtcSupported;

        // 处理硬解码H265
        PlayerLogger.i("PlayerSessionCapabilityUtil", "", "isSupportHEVC called");
        boolean supportHevc;
        // With this experiment on, the HEVC capability probe is skipped and support is assumed.
        if (InnerPlayerGreyUtil.isABWithMemCache("ab_hevc_detect_opt_0657", false)) {
            supportHevc = true;
        } else {
            supportHevc = TronMediaPlayer.isSupportAVCapability(3001);
        }
        HevcExceptionCounter hevcCounter = HevcExceptionCounter.getInstance();
        // HEVC stays allowed while both counts are at or below their maximums; with a maximum of
        // 3, a count of 3 passes and a count of 4 disables it.
        boolean allowHevcCodec = hevcCounter.exceptionCount.get() <= hevcCounter.maxExceptionCount
                && hevcCounter.swExceptionCount.get() <= hevcCounter.maxSwExceptionCount;
        PlayerLogger.i("PlayerSessionCapabilityUtil", "", "supportHevc = " + supportHevc + ";noHevcException = " + allowHevcCodec);

        supportHevc = supportHevc && allowHevcCodec;

        // 处理软解码H265
        PlayerLogger.i("PlayerSessionCapabilityUtil", "", "isSupportSWHEVC called");
        boolean supportSwHevc = TronMediaPlayer.isSupportAVCapability(3004);
        HevcExceptionCounter swHevcCounter = HevcExceptionCounter.getInstance();
        // Software HEVC checks only the software exception count.
        boolean allowSwHevcCodec = swHevcCounter.swExceptionCount.get() <= swHevcCounter.maxSwExceptionCount;
        PlayerLogger.i("PlayerSessionCapabilityUtil", "", "supSoftHevc = " + supportSwHevc);

        supportSwHevc = supportSwHevc && allowSwHevcCodec;

        // At this point both paths receive the same hardware decision; they diverge only through
        // the defaults check below or through pickUrl.
        useHwH265 = playOption.useHwH265 && supportHevc && !playOption.forceNotUseHwH265;
        useHwH265Fallback = playOption.useHwH265 && supportHevc && !playOption.forceNotUseHwH265;

        // Because && binds tighter than ||, software H.265 is wanted when hardware was requested
        // but is unsupported, or when software was requested directly. Example: useHwH265 true,
        // supportHevc false, supportSwHevc true and no force flag gives true.
        useSwH265 = (playOption.useHwH265 && !supportHevc || playOption.useSwH265) && supportSwHevc && !playOption.forceNotUseSwH265;
        useSwH265Fallback = (playOption.useHwH265 && !supportHevc || playOption.useSwH265) && supportSwHevc && !playOption.forceNotUseSwH265;

        // 处理软解码AVC
        useSwAvc = playOption.useSwAvc;

        // pageFrom -1 means no index. Otherwise it comes from the JSON "net" value, set in
        // applyJsonResult, and picks the same index in each list.
        if (playOption.pageFrom != -1) {
            int index = playOption.pageFrom;
            defaultH264PlayStream = PapmUtils.selectStreamByIndex(playOption.h264Streams, index);
            defaultH265PlayStream = PapmUtils.selectStreamByIndex(playOption.h265Streams, index);
            defaultH264RtcStream = PapmUtils.selectStreamByIndex(playOption.h264RtcStreams, index);
            defaultH265RtcStream = PapmUtils.selectStreamByIndex(playOption.h265RtcStreams, index);
        } else {
            defaultH264PlayStream = PapmUtils.selectDefaultStream(playOption.h264Streams);
            defaultH265PlayStream = PapmUtils.selectDefaultStream(playOption.h265Streams);
            defaultH264RtcStream = PapmUtils.selectDefaultStream(playOption.h264RtcStreams);
            defaultH265RtcStream = PapmUtils.selectDefaultStream(playOption.h265RtcStreams);
        }

        PlayerLogger.i(TAG, logTag, "mDefaultH264RtcBitStream = " + defaultH264RtcStream + " mDefaultH265RtcBitStream = " + defaultH265RtcStream + " mDefaultH264PlayBitStream = " + defaultH264PlayStream + " mDefaultH265PlayBitStream = " + defaultH265PlayStream + " mDefaultPlayUrl = " + (String) null);
        // Without a default H.264 play stream, the non-RTC flags revert to the request's own
        // wishes with no capability checks; the RTC block below does the same.
        if (defaultH264PlayStream == null) {
            PlayerLogger.i(TAG, logTag, "mDefaultH264PlayBitStream is null, use option set by biz");
            useHwH265Fallback = playOption.useHwH265 && !playOption.forceNotUseHwH265;
            useSwH265Fallback = playOption.useSwH265 && !playOption.forceNotUseSwH265;
        }
        if (defaultH264RtcStream == null) {
            PlayerLogger.i(TAG, logTag, "mDefaultH264RtcBitStream is null, use option set by biz");
            useHwH265 = playOption.useHwH265 && !playOption.forceNotUseHwH265;
            useSwH265 = playOption.useSwH265 && !playOption.forceNotUseSwH265;
        }

        // 根据配置强制关闭H265软解码
        boolean forceNotUseSwH265 = false;
        // Matching uses substring containment on "business.sub", "business.*" or "*.*". For
        // example, config "live.*,shop.home" with business "shop" and sub "home" bans software
        // HEVC.
        if (playOption != null && forbidSoftHevcConfig != null) {
            forceNotUseSwH265 = forbidSoftHevcConfig.contains(playOption.businessId + "."
                    + playOption.subBusinessId)
                    || forbidSoftHevcConfig.contains(playOption.businessId + ".*")
                    || forbidSoftHevcConfig.contains("*.*");
        }
        // Applied after the defaults reset above, so a configured ban overrides what the request
        // asked for.
        if (forceNotUseSwH265) {
            useSwH265 = false;
            useSwH265Fallback = false;
            PlayerLogger.i(TAG, logTag, "forceNotUseSoftDecodeHevc");
        }
        // 根据配置强制关闭AVC软解码
        boolean forceNotUseSwAVC = false;
        if (playOption != null && forbidSoftAvcConfig != null) {
            forceNotUseSwAVC = forbidSoftAvcConfig.contains(playOption.businessId + "." + playOption.subBusinessId)
                    || forbidSoftAvcConfig.contains(playOption.businessId + ".*")
                    || forbidSoftAvcConfig.contains("*.*");
        }
        // The AVC ban overrides the useSwAvc value copied from the request above.
        if (forceNotUseSwAVC) {
            useSwAvc = false;
            PlayerLogger.i(TAG, logTag, "forceNotUseSoftDecodeAvc");
        }
    }

    /**
     * Scene types 0 and 2 use the live JSON parser. When nothing is parsed, jsonParsed keeps its
     * previous value and playOption is left untouched.
     */
    public final void applyJsonResult() {
        if (playOption == null) {
            return;
        }
        boolean isLive = (playOption.sceneType == 0
                || playOption.sceneType == 2);

        if (playOption.remotePlayInfo != null) {
            if (parserCache.get(playOption.remotePlayInfo) != null) {
                parseJsonInfo(isLive);
            } else {
                parseJsonInfo(isLive);
            }
        }
        if (jsonParsed) {
            PlayerLogger.i(TAG, logTag, "parse json success");
            boolean jsonUseRtc = jsonParser.hasRtc;
            boolean jsonH265Enabled = jsonParser.ifH265;
            boolean jsonSoftH265 = jsonParser.ifSoftH265;
            int level = jsonParser.selectType;
            int defaultPlayIndex = jsonParser.net;

            List<BitStream> jsonH264Streams = jsonParser.h264Streams;
            List<BitStream> jsonH265Streams = jsonParser.h265Streams;
            List<BitStream> jsonH264RtcStreams = jsonParser.h264RtcStreams;
            List<BitStream> jsonH265RtcStreams = jsonParser.h265RtcStreams;
            // Non-live requests take only the codec flags and the two plain lists; useRtc,
            // priority and the RTC lists stay as the caller set them.
            if (!isLive) {
                PlayRequest.Builder builder = playOption.builder;
                builder.useHwH265 = jsonH265Enabled;
                builder.useSwH265 = jsonSoftH265;
                builder.h264Streams = jsonH264Streams;
                builder.h265Streams = jsonH265Streams;
                playOption = builder.build();
            } else {
                PlayRequest.Builder builder = playOption.builder;
                builder.useRtc = jsonUseRtc;
                builder.useHwH265 = jsonH265Enabled;
                builder.useSwH265 = jsonSoftH265;
                // The JSON selectType becomes the request priority, which later feeds the speed
                // evaluator and the bitrate matcher.
                builder.priority = level;
                builder.h264Streams = jsonH264Streams;
                builder.h265Streams = jsonH265Streams;
                builder.h264RtcStreams = jsonH264RtcStreams;
                builder.h265RtcStreams = jsonH265RtcStreams;
                playOption = builder.build();

                // A second rebuild is needed because pageFrom is set on the builder of the request
                // just built.
                if (defaultPlayIndex != -1) {
                    builder = playOption.builder;
                    builder.pageFrom = defaultPlayIndex;
                    playOption = builder.build();
                }
            }
        } else {
            PlayerLogger.i(TAG, logTag, "parse json fail");
        }
    }

    /**
     * Works only after a successful JSON parse with the matching evaluator on. It returns true
     * when a stream was selected or candidates were recorded. The modes are: candidate copy when
     * useStream is false in scene 1, native picking when useLevelPicker is set in scene 1, and
     * in-player bitrate matching otherwise.
     */
    public final boolean pickLevel(boolean useStream, boolean useLevelPicker,
            int phoneSpeedLevel, @Nullable List<BitStream> bitStreams,
            boolean speedEvaluatorEnabled) {
        if (jsonParsed && speedEvaluatorEnabled) {
            HashMap<String, Long> params = new HashMap<>();
            if (playOption != null) {
                if (!useStream && playOption.sceneType == 1) {
                    if (bitStreams != null) {
                        // Copied so later changes to the request's list do not alter the
                        // candidates.
                        candidateStreams = new ArrayList<>(bitStreams);
                    }
                    if (candidateStreams != null && !candidateStreams.isEmpty()) {
                        // Clearing the selection sends the result check below to the candidate
                        // branch.
                        selectedStream = null;
                    }
                } else {
                    StreamPicker picker = levelPicker;
                    if (picker != null) {
                        if (useLevelPicker && playOption.sceneType == 1) {
                            int sceneType = playOption.sceneType;
                            // Null report parameters switch off all statistics for this pick.
                            HashMap<String, Long> reportParams = abLimitOnlyPrepareReport && !onlyPrepare ? null : params;
                            int priority = playOption.priority;
                            BitStream picked;
                            autoPick:
                            {
                                if (bitStreams != null && !bitStreams.isEmpty()) {
                                    if (bitStreams.size() == 1) {
                                        picked = bitStreams.get(0);
                                    } else {
                                        // 去重
                                        List<BitStream> distinctStreams = new ArrayList<>();
                                        for (BitStream stream : bitStreams) {
                                            if (!distinctStreams.contains(stream)) {
                                                distinctStreams.add(stream);
                                            }
                                        }
                                        // If every entry is a duplicate of the first, that single
                                        // stream is used without asking the picker.
                                        if (distinctStreams.size() != 1) {
                                            List<PreloadSource> sources = new ArrayList<>();
                                            for (BitStream stream : distinctStreams) {
                                                int bitrate = stream.bitrate;
                                                // A single zero bitrate abandons native picking for
                                                // the picker's default choice over the original
                                                // list.
                                                if (bitrate != 0) {
                                                    sources.add(new PreloadSource(stream.url, bitrate, 0, 0));
                                                    continue;
                                                }
                                                // 存在未知码率时走默认选档
                                                picked = picker.pickDefaultStream(bitStreams);
                                                break autoPick;
                                            }
                                            PlayerPreloadManager manager = PlayerPreloadManager.getInstance();
                                            // The task runs synchronously and returns an index
                                            // into sources, which lines up with distinctStreams
                                            // because each distinct stream was added in order.
                                            Integer pickedIndex = (Integer) manager
                                                    .syncGetValue(new PickStreamTask(manager, sources, sceneType, priority, reportParams));
                                            int index;
                                            if (pickedIndex != null) {
                                                index = pickedIndex;
                                            } else {
                                                index = -1;
                                            }
                                            // A null or out-of-range index falls back to the
                                            // default; for example, three distinct streams and
                                            // index 3 gives the default stream.
                                            picked = index >= 0 && index < distinctStreams.size()
                                                    ? distinctStreams.get(index) : picker.pickDefaultStream(bitStreams);
                                        } else {
                                            picked = distinctStreams.get(0);
                                        }
                                    }
                                } else {
                                    picked = null;
                                }
                            }
                            // Stored even when null, so an empty list clears any earlier
                            // selection.
                            selectedStream = picked;
                        } else {
                            Map<String, Long> reportParams;
                            if (abLimitOnlyPrepareReport && !onlyPrepare) {
                                reportParams = null;
                            } else {
                                reportParams = params;
                            }
                            int sceneType = playOption.sceneType;
                            int priority = playOption.priority;
                            BitStream cachedStream = null;
                            BitStream picked;
                            playerPick:
                            {
                                if (bitStreams != null && !bitStreams.isEmpty()) {
                                    if (bitStreams.size() == 1) {
                                        picked = bitStreams.get(0);
                                    } else {
                                        // 去重
                                        List<BitStream> distinctStreams = new ArrayList<>();
                                        for (BitStream stream : bitStreams) {
                                            if (!distinctStreams.contains(stream)) {
                                                distinctStreams.add(stream);
                                            }
                                        }
                                        if (distinctStreams.size() != 1) {
                                            List<Integer> bitrates = new ArrayList<>();
                                            // Starts at the first distinct stream; each stream
                                            // flagged isDefault replaces it, so the last flagged
                                            // one wins.
                                            picked = distinctStreams.get(0);
                                            int levelIndex = 0;
                                            // The highest known bitrate is the reference for
                                            // deciding whether a pick is a lower level.
                                            int maxBitrate = Integer.MIN_VALUE;
                                            for (BitStream stream : distinctStreams) {
                                                int bitrate = stream.bitrate;
                                                if (bitrate != 0) {
                                                    bitrates.add(bitrate);
                                                    if (stream.isDefault) {
                                                        picked = stream;
                                                    }
                                                    levelIndex++;
                                                    if (stream.bitrate > maxBitrate) {
                                                        maxBitrate = stream.bitrate;
                                                    }
                                                    PlayerLogger.i("PlayerVideoLevelPicker", "",
                                                            "level " + levelIndex + " " + stream.bitrate + " " + stream.url);
                                                    // 优先使用已被预加载缓存的档位
                                                    if (cachedStream == null && !PapmUtils.isLiveScene(sceneType)) {
                                                        PlayerPreloadManager manager = PlayerPreloadManager.getInstance();
                                                        String url = stream.url;
                                                        Boolean cached;
                                                        // Without a preloader, no stream counts as cached.
                                                        // Only the first cached stream is kept, and only
                                                        // outside live scenes.
                                                        if (manager.preloader == null) {
                                                            cached = null;
                                                        } else {
                                                            cached = (Boolean) manager.syncGetValue(new UsedByPreloaderTask(manager, url));
                                                        }
                                                        if (cached != null && cached) {
                                                            PlayerLogger.i("PlayerVideoLevelPicker", "",
                                                                    "level " + levelIndex + " is cached " + stream.bitrate + " " + stream.url);
                                                            cachedStream = stream;
                                                        }
                                                    }
                                                    continue;
                                                }
                                                // 存在未知码率时走默认选档
                                                picked = picker.pickDefaultStream(bitStreams);
                                                break playerPick;
                                            }
                                            if (reportParams != null) {
                                                // The counter is shared by every picker, so the
                                                // value reported is the running total of multi-level
                                                // picks.
                                                long multiLevelCount = StreamPicker.sharedCounter.addAndGet(1L);
                                                if (multiLevelCount > 0L) {
                                                    reportParams.put("has_multi_video_level", multiLevelCount);
                                                }
                                            }
                                            int defaultLowLevel;
                                            // If the default is below the top bitrate and the
                                            // picker prefers defaults, the default is kept unless
                                            // liveNoWifiPick is set. In that case matching
                                            // continues with defaultLowLevel 1. Example: bitrates
                                            // 800 and 1500 with 800 as default.
                                            if (picker.pickDefault && picked.bitrate < maxBitrate) {
                                                PlayerLogger.i("PlayerVideoLevelPicker", "",
                                                        "default low level:" + picked.bitrate);
                                                if (!picker.liveNoWifiPick) {
                                                    break playerPick;
                                                }
                                                defaultLowLevel = 1;
                                            } else {
                                                defaultLowLevel = 0;
                                            }
                                            // A preloaded stream beats network matching, since its
                                            // data is already cached.
                                            if (cachedStream != null) {
                                                if (reportParams != null) {
                                                    long previous = picker.selectCounter(phoneSpeedLevel, sceneType).get();
                                                    long current = picker.nextCount(phoneSpeedLevel, sceneType, cachedStream.bitrate < maxBitrate);
                                                    reportParams.put("picked_low_video_level", current);
                                                    // Records 1 when the counter value read before
                                                    // nextCount equals the value it returns.
                                                    reportParams.put("picked_level_changed", previous == current ? 1L : 0L);
                                                }
                                                picked = cachedStream;
                                            } else {
                                                int matchBitrate = PlayerNetManager.getInstance()
                                                        .getCurNetMatchBitrate(bitrates, phoneSpeedLevel, sceneType, priority, defaultLowLevel);
                                                // Zero means the matcher found no bitrate, so the
                                                // picker's default is used.
                                                if (matchBitrate == 0) {
                                                    picked = picker.pickDefaultStream(bitStreams);
                                                } else {
                                                    // Searches the original list, not the de-duplicated
                                                    // one, for the first stream with the matched
                                                    // bitrate; for bitrates 800 and 1500 with match 1500
                                                    // it takes the second stream, and finding none falls
                                                    // back to the default.
                                                    Iterator<BitStream> iterator = bitStreams.iterator();
                                                    do {
                                                        if (!iterator.hasNext()) {
                                                            picked = picker.pickDefaultStream(bitStreams);
                                                            break playerPick;
                                                        }
                                                        picked = iterator.next();
                                                    } while (picked.bitrate != matchBitrate);
                                                    PlayerLogger.i("PlayerVideoLevelPicker", "",
                                                            "pick bitrate :" + matchBitrate + " url:" + picked.url);
                                                    if (reportParams != null) {
                                                        long previous = picker.selectCounter(phoneSpeedLevel, sceneType).get();
                                                        long current = picker.nextCount(phoneSpeedLevel, sceneType, matchBitrate < maxBitrate);
                                                        reportParams.put("picked_low_video_level", current);
                                                        reportParams.put("picked_level_changed", previous == current ? 1L : 0L);
                                                    }
                                                    // 直播降档时给url追加降档标记
                                                    if (picker.addDownParams && PapmUtils.isLiveScene(sceneType)
                                                            && matchBitrate < maxBitrate && defaultLowLevel == 0
                                                            && !TextUtils.isEmpty(picked.url)) {
                                                        Uri uri = Uri.parse(picked.url);
                                                        BitStream.ExtraUrlParam param = BitStream.ExtraUrlParam.DSHFT;
                                                        // The marker is added only when absent, so a URL
                                                        // that already carries it stays as is; the new
                                                        // stream is built from picked's builder with the
                                                        // extended URL.
                                                        if (TextUtils.isEmpty(uri.getQueryParameter(param.value))) {
                                                            String newUrl = uri.buildUpon()
                                                                    .appendQueryParameter(param.value, "1").build()
                                                                    .toString();
                                                            BitStream.Builder builder = picked.builder;
                                                            builder.url(newUrl);
                                                            picked = builder.build();
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            picked = distinctStreams.get(0);
                                        }
                                    }
                                } else {
                                    picked = null;
                                }
                            }
                            selectedStream = picked;
                        }
                    }
                    // Candidates apply only to the candidate mode, so any other mode resets them.
                    candidateStreams = null;
                }
                // On success the host is reported and the collected parameters move into
                // levelStats; the map stays empty when reporting was disabled.
                if (selectedStream != null) {
                    PlayerLogger.i(TAG, logTag, "Url from PlayerVideoLevelPicker Used");
                    reportEvent(selectedStream.url, selectedStream.host);

                    Set<Map.Entry<String, Long>>
                            set = params.entrySet();
                    Iterator<Map.Entry<String, Long>> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Long> entry = iterator.next();
                        levelStats.put(entry.getKey(), entry.getValue().floatValue());
                    }
                    return true;
                } else if (candidateStreams != null && !candidateStreams.isEmpty()) {
                    PlayerLogger.i(TAG, logTag, "Url from Picked CandidateBitStreams");
                    for (BitStream stream : candidateStreams) {
                        reportEvent(stream.url, stream.host);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dereferences playOption before its null check, so it must be set.
     * Speed level is 3 for RTC with PCM, 2 for RTC without it, and 1 otherwise.
     */
    public final void reportBusinessContext() {
        // The scene type is copied before picking so the context matches the request even if no
        // stream is found.
        if (businessContext != null) {
            businessContext.sceneCode = playOption.sceneType;
        }
        // This is where the second constructor selects the stream; useStream is true, so candidate
        // mode is never used from here.
        pickUrl(true, PreloaderApi.isNativeSelectPolicy());
        if (this.playOption != null && this.businessContext != null) {
            if (this.useRtc) {
                if (isPcmSupported()) {
                    businessContext.speedLevel = 3;
                } else {
                    businessContext.speedLevel = 2;
                }
            } else {
                businessContext.speedLevel = 1;
            }
            String businessId = playOption.businessId;
            String subBusinessId = playOption.subBusinessId;
            // The "UNSET" business id leaves the context's ids unchanged, and empty ids or sub ids
            // are skipped as well.
            if (!TextUtils.equals(businessId, "UNSET")) {
                if (!TextUtils.isEmpty(businessId)) {
                    businessContext.businessId = businessId;
                }
                if (!TextUtils.isEmpty(subBusinessId)) {
                    businessContext.subBusinessId = subBusinessId;
                }
            }
            if (TextUtils.equals(businessContext.businessId, PlayConstant.BUSINESS_ID.BUSINESS_INFO_MOORE_VIDEO.value)) {

            }
        }

        // Compares the H.265 choice in the request with the flags left after pickUrl. pickUrl may
        // have cleared useRtc, which moves this check to the Fallback flags. Example: hardware
        // requested, RTC still on, useHwH265 cleared but useSwH265 kept gives
        // "degrade_h265_hw_2_soft".
        if (playOption != null) {
            boolean optUseH265Hw = playOption.useHwH265;
            boolean optUseH265Sw = playOption.useSwH265;
            String degradeInfo = "";
            if (useRtc) {
                if (useHwH265) {
                    degradeInfo = "";
                } else if (useSwH265) {
                    if (optUseH265Hw) {
                        degradeInfo = "degrade_h265_hw_2_soft";
                    } else {
                        degradeInfo = "";
                    }
                } else {
                    if (optUseH265Hw) {
                        degradeInfo = "degrade_h265_hw_2_h264";
                    } else if (optUseH265Sw) {
                        degradeInfo = "degrade_h265_soft_2_h264";
                    } else {
                        degradeInfo = "";
                    }
                }
            } else {
                if (useHwH265Fallback) {
                    degradeInfo = "";
                } else if (useSwH265Fallback) {
                    if (optUseH265Hw) {
                        degradeInfo = "degrade_h265_hw_2_soft";
                    } else {
                        degradeInfo = "";
                    }
                } else {
                    if (optUseH265Hw) {
                        degradeInfo = "degrade_h265_hw_2_h264";
                    } else if (optUseH265Sw) {
                        degradeInfo = "degrade_h265_soft_2_h264";
                    } else {
                        degradeInfo = "";
                    }
                }
            }
            // Only a real downgrade is reported, wrapped as a one-key JSON string; a JSONException
            // is logged and the context is left unchanged.
            if (!TextUtils.isEmpty(degradeInfo) && this.businessContext != null) {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("degrade_info", degradeInfo);
                    businessContext.parseBusinessContext(jsonObj.toString());
                } catch (JSONException e) {
                    PlayerLogger.e(TAG, logTag, "parse businessContext failed");
                }
            }
        }
    }

    /**
     * Order matters: jsonParser and the ban configs must exist before initCapabilities, and the
     * speed evaluator follows it to see the rebuilt request. This form never calls
     * reportBusinessContext, so selectedStream stays null until pickUrl is called.
     */
    public PlayDataHandler(PlayRequest model) {
        this.playOption = model;
        this.jsonParser = new PlayInfoParser(stringStats);
        parseSoftDecodeConfig();
        initCapabilities();
        initSpeedEvaluator();
    }

    /**
     * A null model skips capability setup and picking, leaving every flag false and no stream
     * selected; otherwise construction ends by picking a stream and filling businessContext.
     */
    public PlayDataHandler(PlayRequest model, PlayControlState businessContext, boolean onlyPrepare) {
        this.businessContext = businessContext;
        this.playOption = model;
        this.onlyPrepare = onlyPrepare;
        this.jsonParser = new PlayInfoParser(stringStats);

        parseSoftDecodeConfig();

        if (playOption == null) {
            PlayerLogger.e(TAG, logTag, "model is null");
        } else {
            initCapabilities();
            initSpeedEvaluator();
            reportBusinessContext();
        }
    }
}
