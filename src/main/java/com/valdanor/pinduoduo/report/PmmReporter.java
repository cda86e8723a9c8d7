/*
 * Turns metric and error reports into protobuf report messages and hands them either to the native
 * CMT collector or to an HTTP request manager. Report parameters enter through submit or
 * reportError and reach postReport, which posts a task to a background handler. sendCmtData
 * forwards one serialized CacheMeta to the native layer. It falls back to a gzipped HTTP request
 * when that layer is not initialized (only with an AB switch on) or when the item exceeds 32 KiB.
 * createReportBuilder fills the shared commonTags map on first use and lets URL query parameters
 * override app id, biz side and channel. Internal problems are reported back through
 * reportInternalError, which itself goes through postReport.
 */
package com.valdanor.pinduoduo.report;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.api.pmm.PMMReportType;
import com.valdanor.core.track.api.pmm.params.ErrorReportParams;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.cache.proto.CacheMeta;
import com.valdanor.pinduoduo.cache.proto.FloatValues;
import com.valdanor.pinduoduo.cache.proto.LongValues;
import com.valdanor.pinduoduo.cache.proto.ReportMessage;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.foundation.util.TimeUtils;
import com.valdanor.pinduoduo.pmm.interceptor.PMMInterceptorType;
import com.valdanor.pinduoduo.pmm.metricsampling.PMMSamplingManager;
import com.valdanor.pinduoduo.pmm.systemtags.SystemTagsUtil;
import com.valdanor.pinduoduo.report.cmt.CmtReporter;
import com.valdanor.pinduoduo.report.config.ReportConfig;
import com.valdanor.pinduoduo.report.crash.ReportManager;
import com.valdanor.pinduoduo.report.crash.SoLoader;
import com.valdanor.pinduoduo.pmm.request.ReportRequestManager;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.obtedor.util.PapmUtils;
import report.params.CustomReportParams;
import report.params.ReportParams;
import report.sink.ReportSink;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared instance is reached through getInstance; all device, user and build data comes from
 * the callback, which may still be unset, in which case dummyCallback answers.
 */
public class PmmReporter implements ReportSink {

    /**
     * 缓存的回调对象
     */
    public ReportEnvironment callback;

    /**
     * 未设置回调时使用的空实现
     */
    public static final ReportEnvironment dummyCallback = new ReportEnvironment() {
        // Empty app id; createReportBuilder uses this as the log id unless the URL carries an app
        // query parameter.
        @NonNull
        @Override
        public String getAppID() {
            return "";
        }

        @NonNull
        @Override
        public String getChannel() {
            return "";
        }

        @Override
        public void addCommonParams(@NonNull Map<String, String> commonTags) {
        }

        @Override
        public void addExtraParams(@NonNull Map<String, String> extraParams) {
        }

        @Override
        public void addTags(@NonNull Map<String, String> tags) {
        }

        @Nullable
        @Override
        public String getUid() {
            return "";
        }

        @Nullable
        @Override
        public String getSessionId() {
            return "";
        }

        @Nullable
        @Override
        public String getProcessName() {
            return "";
        }

        // getReportType passes this empty string to PapmUtils.parseIntOrZero.
        @NonNull
        @Override
        public String getBuildType() {
            return "";
        }

        @Override
        public String getRegion() {
            return "";
        }

        @Override
        public boolean isDebugMode() {
            return false;
        }

        // Because this returns false, isBackground reports true until a real callback is set.
        @Override
        public boolean isForeground() {
            return false;
        }

        @Override
        public boolean isTestEnvironment() {
            return false;
        }

        @Override
        public SoLoader getSoLoader() {
            return null;
        }

        @NonNull
        @Override
        public String getBizName() {
            return "";
        }
    };
    /**
     * 公共标签
     */
    public final Map<String, String> commonTags = new ConcurrentHashMap<>();

    /**
     * PMM类型对应的拦截器
     */
    public final Map<PMMInterceptorType, ?> interceptors = new ConcurrentHashMap<>();

    /**
     * Private, so instances come only from InstanceHolder.
     */
    private PmmReporter() {
    }

    /**
     * The holder class is loaded, and the instance created, only when getInstance first reads it.
     */
    public static class InstanceHolder {
        public static final PmmReporter instance = new PmmReporter();
    }

    public static PmmReporter instance;

    /**
     * Reads the public static field once into a local; only when it is null is it set from the
     * holder, so a value assigned to instance elsewhere is returned as is.
     */
    public static PmmReporter getInstance() {
        PmmReporter i = instance;
        if (i == null) {
            instance = i = InstanceHolder.instance;
        }
        return i;
    }

    /**
     * Only forwards to postReport, so this returns at once and the work runs later on the
     * background handler.
     */
    @Override
    public void submit(@NonNull CustomReportParams params) {
        postReport(params);
    }

    @Override
    public void reportError(@NonNull ErrorReportParams params) {
        postReport(params);
    }

    /**
     * No encoding is applied; the separator depends on an existing '?', e.g. ("a/b?x=1","k","v")
     * gives "a/b?x=1&k=v" and ("a/b","k","v") gives "a/b?k=v".
     */
    public final String appendQueryParam(@NonNull String url, @NonNull String key, @NonNull String value) {
        if (url.contains("?")) {
            return url + "&" + key + "=" + value;
        } else {
            return url + "?" + key + "=" + value;
        }
    }

    /**
     * Never returns null; callers detect the unset state by comparing identity with dummyCallback,
     * as sendCmtData does.
     */
    @NonNull
    public final ReportEnvironment getCallback() {
        ReportEnvironment ec = callback;
        return ec != null ? ec : dummyCallback;
    }

    /**
     * 把数据交给 cmt 上报
     */
    public final void sendCmtData(String url, CacheMeta meta, boolean isSync) {
        // With no real environment nothing is sent, not even the HTTP fallback.
        if (getCallback() == dummyCallback) {
            Logger.w("PddReport.PMMReport", "callback is dummy, return");
            return;
        }

        ReportManager reportManager = ReportManager.getInstance();
        // When the native layer is not initialized, the item is sent only through the HTTP path
        // tagged soLoadFailed and only if the AB flag is on; otherwise it is dropped.
        if (!reportManager.initialized) {
            Logger.w("PddReport.PMMReport", "cmt so load failed, id:%s", meta.name);
            // 不依赖 cmt 的情况下单独处理
            if (AbTest.instance().isFlowControl("ab_enable_downgrade_so_load_failed_5840", false)) {
                ReportMessage.Builder arrayBuilder = createReportBuilder(getReportType(), url);
                arrayBuilder.putExtra("reportStrategy", "soLoadFailed");
                arrayBuilder.addItem(meta);
                byte[] postData = PapmUtils.gzip(arrayBuilder.build().toByteArray());
                // The item name is passed as the third argument, which sendGzipRequest forwards as
                // its reportStrategy argument.
                sendGzipRequest(url, postData, meta.name);
            }
            return;
        }
        // Serialized once; the same bytes serve both the size checks and the native call.
        byte[] bytes = meta.toByteArray();
        // Protobuf encodes a message whose fields are all default as zero bytes, so such an item
        // is treated as a failed serialization and dropped.
        if (bytes.length == 0) {
            Logger.e("PddReport.PMMReport", "pb serialize failed, url:%s, id:%s", url, meta.name);
            return;
        } else if (bytes.length > 32 * 1024) {
            ReportMessage.Builder arrayBuilder = createReportBuilder(getReportType(), url);
            arrayBuilder.putExtra("reportStrategy", "size_limit");
            arrayBuilder.addItem(meta);
            byte[] postData = PapmUtils.gzip(arrayBuilder.build().toByteArray());
            sendGzipRequest(url, postData, meta.name);
            Logger.w("PddReport.PMMReport", "pb serialize is too large, url:%s, id:%s", url, meta.name);
            reportInternalError(1002, "data too large, id:" + meta.name); //数据过大 id
            return;
        }
        // isSync picks the rapid native entry point; otherwise the regular collect call is used.
        if (isSync) {
            try {
                CmtReporter.cmtByteDataCollectRapidly(url, bytes);
            } catch (UnsatisfiedLinkError e) {
                Logger.e("PddReport.PMMReport", "try once more, cmtByteDataCollectRapidly, e:%s", Log.getStackTraceString(e));
                CmtReporter.cmtByteDataCollectRapidly(url, bytes);
            }
        } else {
            try {
                CmtReporter.cmtByteDataCollect(url, bytes);
            } catch (UnsatisfiedLinkError e) {
                Logger.e("PddReport.PMMReport", "try once more, cmtByteDataCollect, e:%s", Log.getStackTraceString(e));
                CmtReporter.cmtByteDataCollect(url, bytes);
            }
        }
    }

    /**
     * Returns a new HashMap, empty for null or empty input. Entries with a null key or list are
     * skipped with a log line. Each NaN or infinite value raises internal error 3002 once per
     * value but is still kept in the output.
     */
    public final Map<String, FloatValues> buildFloatValues(Map<String, List<Float>> fieldsMap, String id) {
        Map<String, FloatValues> floatValuesMap = new HashMap<>();
        if (CommandCommands.isNullOrEmpty(fieldsMap)) {
            return floatValuesMap;
        }
        for (Map.Entry<String, List<Float>> entry : fieldsMap.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                Logger.v("PddReport.PMMReport", new StringBuilder("removeNullValuePair, (").append(entry.getKey()).append(",").append(entry.getValue()).append(")").toString());
                continue;
            }
            for (float value : entry.getValue()) {
                boolean isNaN = Float.isNaN(value);
                boolean isInfinite = Float.isInfinite(value);
                if (isNaN || isInfinite) {
                    reportInternalError(3002, new StringBuilder("idRawValue:").append(id).append(", key:").append(entry.getKey()).append(", value:").append(value).toString());
                }
            }
            String key = entry.getKey();
            FloatValues.Builder floatValuesBuilder = FloatValues.newBuilder();
            List<Float> valueList = entry.getValue();
            floatValuesBuilder.copyOnWrite();
            floatValuesBuilder.addAllValues((Iterable) valueList);
            floatValuesMap.put(key, floatValuesBuilder.build());
        }
        return floatValuesMap;
    }

    /**
     * The biz_svr_timestamp entry from TimeUtils.getOffsetTime is always present, even for empty
     * input. A caller key with the same name replaces it, because caller entries are put
     * afterwards.
     */
    public final Map<String, LongValues> buildLongValues(Map<String, List<Long>> fieldsMap) {
        Map<String, LongValues> longValuesMap = new HashMap<>();
        // 放入服务端时间戳
        LongValues.Builder longValuesBuilder = LongValues.newBuilder();
        longValuesBuilder.addValues(TimeUtils.getOffsetTime());
        longValuesMap.put("biz_svr_timestamp", longValuesBuilder.build());
        if (CommandCommands.isNullOrEmpty(fieldsMap)) {
            return longValuesMap;
        }
        for (Map.Entry<String, List<Long>> entry : fieldsMap.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                Logger.v("PddReport.PMMReport", new StringBuilder("removeNullValuePair, (").append(entry.getKey()).append(",").append(entry.getValue()).append(")").toString());
                continue;
            }
            String key = entry.getKey();
            LongValues.Builder longValues = LongValues.newBuilder();
            List<Long> valueList = entry.getValue();
            longValues.copyOnWrite();
            longValues.addAllValues((Iterable) valueList);
            longValuesMap.put(key, longValues.build());
        }
        return longValuesMap;
    }

    /**
     * Builds the message header: scalar fields, log id, tag and the sanitized common tags as
     * extras. Callers then add items and their own extras.
     */
    public final ReportMessage.Builder createReportBuilder(int reportType, @NonNull String url) {
        // This one time value is both the message startTime and the seed of the random source
        // below.
        long startTime = System.currentTimeMillis();
        // The seed is startTime cut to an int. Any result under 1000000000 has 1000000000 added,
        // e.g. 123 becomes 1000000123.
        int retryCount = new Random((int) startTime).nextInt() % Integer.MAX_VALUE;
        if (retryCount < 1000000000) {
            retryCount += 1000000000;
        }
        // endTime is the CRC32 of the text "startTime-retryCount", e.g. "5-1000000123", so it lies
        // in 0..4294967295.
        CRC32 crc32 = new CRC32();
        crc32.update((startTime + "-" + retryCount).getBytes());
        long endTime = crc32.getValue();

        // uid, pid and did are put after this block, so the map is no longer empty after the first
        // call and this device-level fill runs only once.
        if (commonTags.isEmpty()) {
            commonTags.put("m", Build.MODEL);
            // The "-1" default is replaced only when deviceConfig maps the upper-case brand to a
            // non-empty code.
            String d = "-1";
            if (!TextUtils.isEmpty(Build.BRAND.toUpperCase()) && SystemTagsUtil.config != null
                    && !CommandCommands.isNullOrEmpty(SystemTagsUtil.config.deviceConfig)) {
                String code = SystemTagsUtil.config.deviceConfig.get(Build.BRAND.toUpperCase());
                if (!TextUtils.isEmpty(code)) {
                    d = code;
                }
            }
            commonTags.put("d", d);
            // Fixed default unless osVConfig maps the major release number; release "12.1" looks
            // up "12". Any exception here keeps the default.
            String osV = "47";
            try {
                if (SystemTagsUtil.config != null) {
                    String majorVersion = Build.VERSION.RELEASE.split("\\.")[0];
                    String code = SystemTagsUtil.config.osVConfig.get(majorVersion);
                    if (!TextUtils.isEmpty(code)) {
                        osV = code;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            commonTags.put("osV", osV);
            commonTags.put("p", getCallback().getChannel());
            commonTags.put("releaseOsVersion", Build.VERSION.RELEASE);
            // ConcurrentHashMap rejects null keys and values with a NullPointerException, so a
            // callback inserting a null lands here; entries put before it remain.
            try {
                getCallback().addCommonParams(commonTags);
            } catch (NullPointerException e) {
                Logger.i("PddReport.PMMReport", "do not put null value into commonTags");
            }
        }

        // Refreshed on every call, because these can change; null becomes "" since the concurrent
        // map cannot hold null.
        String uid = getCallback().getUid();
        commonTags.put("uid", uid == null ? "" : uid);
        String pid = getPid();
        commonTags.put("pid", pid == null ? "" : pid);
        String did = getCallback().getSessionId();
        commonTags.put("did", did != null ? did : "");

        // The scalar fields are merged in from a plain message: the builder has no setters for
        // them.
        ReportMessage scalars = new ReportMessage();
        // A reportType of 0 means the build type from the callback is used instead.
        scalars.code_ = reportType == 0 ? getReportType() : reportType;
        scalars.startTime_ = startTime;
        scalars.retryCount_ = retryCount;
        scalars.endTime_ = endTime;
        ReportMessage.Builder arrayBuilder = ReportMessage.newBuilder().mergeFrom(scalars);
        // 然后 url 里的 app_id 优先级最高
        String appId = getCallback().getAppID();
        String bizSide = getCallback().getBizName();
        String p = null;
        // Plain split on '&' and '=' with no URL decoding. "x?app=12&p=3" sets appId to "12" and p
        // to "3". A pair without '=' gives an empty value, and only the text up to a second '=' is
        // kept.
        if (url.contains("?")) {
            String queryString = url.substring(url.indexOf("?") + 1);
            String[] pairs = queryString.split("&");
            for (String pair : pairs) {
                String[] keyValuePairs = pair.split("=");
                String value = keyValuePairs.length > 1 ? keyValuePairs[1] : "";
                if ("app".equals(keyValuePairs[0])) {
                    appId = value;
                } else if ("biz_side".equals(keyValuePairs[0])) {
                    bizSide = value;
                } else if ("p".equals(keyValuePairs[0])) {
                    p = value;
                }
            }
        }
        arrayBuilder.copyOnWrite();
        // The app id, possibly overridden from the URL, becomes the log id, and the biz side
        // becomes the tag.
        arrayBuilder.setLogId(appId);
        arrayBuilder.copyOnWrite();
        arrayBuilder.setTag(bizSide);
        // Common tags pass through sanitizeTags without the custom_ prefix, with the URL as the
        // context for truncation errors.
        Map<String, String> extras = sanitizeTags(commonTags, url, false);
        arrayBuilder.copyOnWrite();
        arrayBuilder.addAllExtras(extras);
        // The URL's p value is added after the common tags; the channel stored in commonTags
        // itself stays unchanged.
        if (p != null) {
            arrayBuilder.putExtra("p", p);
        }
        return arrayBuilder;
    }

    /**
     * This is the process name from the callback, not a numeric id, and may be null;
     * createReportBuilder stores "" in that case.
     */
    public String getPid() {
        return getCallback().getProcessName();
    }

    @Nullable
    public Map<String, String> buildExtraTags(ReportParams params) {
        if (params.forceUpload) {
            return null;
        }
        PMMReportType type = params.type;
        if (type == PMMReportType.CUSTOM_REPORT) {
            Map<String, String> result = new HashMap<>();
            result.put("logId", UUID.randomUUID().toString());
            getCallback().addExtraParams(result);
            return result;
        }
        if (type.getCategory() == 5) {
            Map<String, String> result = new HashMap<>();
            result.put("logId", UUID.randomUUID().toString());
            getCallback().addTags(result);
            return result;
        }
        return null;
    }

    public final String buildReportKey(ReportParams params) throws MalformedURLException {
        PMMReportType type = params.type;
        // 按上报类型在枚举中的序号生成聚合键
        switch (type.ordinal()) {
            case 0:
                return params.tags.get("method") + ":" + new URL(params.id).getPath();
            case 7:
            case 8:
            case 10:
                // All reports of these types share one key, the type code.
                return String.valueOf(type.getType());
            case 9:
                // Same id with different error codes gives separate keys, e.g. "x#500" and
                // "x#404".
                return params.id + "#" + params.tags.get("errorCode");
            default:
                return params.id;
        }
    }

    public int getReportType() {
        return PapmUtils.parseIntOrZero(getCallback().getBuildType());
    }

    @NonNull
    public final Map<String, String> sanitizeTags(@Nullable Map<String, String> tags, String idRawValue, boolean addPrefix) {
        Map<String, String> result = new HashMap<>();
        if (CommandCommands.isNullOrEmpty(tags)) {
            return result;
        }
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                Logger.v(
                        "PddReport.PMMReport",
                        new StringBuilder("removeNullValuePair, (")
                                .append(entry.getKey())
                                .append(",")
                                .append(entry.getValue())
                                .append(")")
                                .toString()
                );
                continue;
            }
            String value = entry.getValue();
            // Length is counted in chars. With a limit of 100, a 150-char value is cut to 100 and
            // raises error 3001. A value of exactly 100 chars is reported too, though it is left
            // unchanged.
            if (value.length() >= ReportConfig.getInstance().getOneTagMaxByteLength()) {
                value = value.substring(0, ReportConfig.getInstance().getOneTagMaxByteLength());
                reportInternalError(3001, new StringBuilder("idRawValue:").append(idRawValue).append(", key:").append(entry.getKey()).toString());
            }
            String key = entry.getKey();
            // With addPrefix, "scene" becomes "custom_scene"; keys already prefixed and the three
            // listed keys keep their names.
            if (addPrefix && !key.startsWith("custom_")
                    && !key.equals("ab_tag")
                    && !key.equals("pageSn")
                    && !key.equals("pagePath")) {
                key = "custom_" + key;
            }
            result.put(key, value);
        }
        return result;
    }

    public final void interceptReport(ReportParams params) {
        // Any Throwable raised here is caught and logged, so callers never see it.
        try {
            PMMReportType type = params.type;
            if ((type == PMMReportType.CUSTOM_REPORT
                    || type == PMMReportType.CUSTOM_ERROR_REPORT)) {
                if (!CommandCommands.isNullOrEmpty(interceptors)) {
                    for (Map.Entry<PMMInterceptorType, ?> entry : interceptors.entrySet()) {
                        ReportConfig.getInstance();
                    }
                }
            }
        } catch (Throwable e) {
            Logger.e("PddReport.PMMReport", "interceptPMMReport throw:" + e.getMessage());
        }
    }

    /**
     * 上报内部错误
     *
     * @param errorCode 错误码
     * @param errorMsg  错误消息
     */
    public void reportInternalError(int errorCode, String errorMsg) {
        ErrorReportParams.Builder builder = new ErrorReportParams.Builder();
        builder.setModule(30093);
        builder.params.put("errorCode", String.valueOf(errorCode));
        builder.params.put("errorMsg", errorMsg);
        postReport(builder.build());
    }

    /**
     * True while no callback is set, because the dummy reports not in the foreground.
     */
    public boolean isBackground() {
        return !getCallback().isForeground();
    }

    // 判断没有初始化前，此时没有回调，返回 false，让业务采用默认值。
    public boolean isEnabled() {
        return getCallback().isDebugMode();
    }

    @NonNull
    public final Pair<Boolean, Integer> isInSampling(int type, String id, int defaultSampleRate) {
        return PMMSamplingManager.SingletonHolder.instance.decideSampling(String.valueOf(type), id, defaultSampleRate);
    }

    public boolean isPmmUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("/api/pmm");
    }

    /**
     * 组装上报数据，pb 数据经 gzip 压缩后返回
     */
    public Pair<Object, String> buildReportData(String url, ByteBuffer[] byteBuffers, int reportType, long reportStatTimestamp, String reportStrategy) {
        if (byteBuffers == null || byteBuffers.length == 0) {
            Logger.e("PddReport.PMMReport", "makeReportData url:%s, byteBuffers empty", url);
            return null;
        }
        try {
            // Scene URLs are checked first and take the JSON path, where reportType is not used.
            if (url.contains("/api/pmm/scene")) {
                return buildSceneReportData(url, byteBuffers, reportStatTimestamp, reportStrategy);
            }

            ReportMessage.Builder arrayBuilder = createReportBuilder(reportType, url);
            if (reportStrategy != null) {
                arrayBuilder.putExtra("reportStrategy", reportStrategy);
            }
            List<String> groupIds = new ArrayList<>();
            Set<String> ids = new HashSet<>();
            int itemCount = 0;
            for (ByteBuffer byteBuffer : byteBuffers) {
                try {
                    // array() returns the whole backing array, ignoring position and limit. It
                    // throws for read-only or direct buffers; that is caught by the outer handler,
                    // which drops the whole batch.
                    byte[] bytes = byteBuffer.array();
                    CacheMeta pddMetaFile = CacheMeta.getDefaultInstance().getParserForType().parseFrom(bytes);
                    // Used only for logging: "name##logId", or "name##empty" when no logId label
                    // exists.
                    groupIds.add(pddMetaFile.name + "##" + (pddMetaFile.labels.containsKey("logId") ? pddMetaFile.labels.get("logId") : "empty"));
                    ids.add(pddMetaFile.name);
                    arrayBuilder.addItem(pddMetaFile);
                    itemCount++;
                } catch (InvalidProtocolBufferException exception) {
                    Logger.e("PddReport.PMMReport", "makeReportData url:%s, e:%s", url, Log.getStackTraceString(exception));
                    reportInternalError(2001, exception.toString());
                }
            }
            Logger.i("PddReport.PMMReport", "makeReportData, url:%s, requestId:%d, reportStrategy:%s, byteBuffers.len:%d, groupIds:%s", url, reportStatTimestamp, reportStrategy, byteBuffers.length, groupIds);

            // Counts parsed items, not buffers, so a batch where every buffer failed returns null
            // here.
            if (itemCount == 0) {
                Logger.e("PddReport.PMMReport", "makeReportData url:%s, arrayBuilder.getDataCount() == 0");
                return null;
            }
            byte[] retByteBuf;
            retByteBuf = arrayBuilder.build().toByteArray();
            byte[] retByteBufZip = PapmUtils.gzip(retByteBuf);
            Logger.v("PddReport.PMMReport", "makeReportData url:%s, retByteBuf.len:%d, zip.len:%d", url, retByteBuf.length, retByteBufZip == null ? 0 : retByteBufZip.length);
            // The second element is the set's text form, e.g. "[a, b]", with duplicate names
            // collapsed.
            return new Pair<>(retByteBufZip, ids.toString());
        } catch (Throwable throwable) {
            Logger.e("PddReport.PMMReport", "makeReportData occur Throwable: %s", throwable.toString());
            reportInternalError(2002, throwable.toString());
            return null;
        }
    }

    /**
     * Each buffer is decoded with the platform default charset as one JSON object. Failures are
     * skipped after a stack trace. The result is the JSON array text with null in place of names,
     * or null when nothing parsed.
     */
    public Pair<Object, String> buildSceneReportData(String url, ByteBuffer[] byteBuffers, long reportStatTimestamp, String reportStrategy) {
        JSONArray dataList = new JSONArray();
        for (ByteBuffer byteBuffer : byteBuffers) {
            try {
                byte[] bytes = byteBuffer.array();
                JSONObject app = new JSONObject(new String(bytes));
                dataList.put(app);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        Logger.i("PddReport.PMMReport", "makeReportData, url:%s, requestId:%d, reportStrategy:%s, byteBuffers.len:%d, dataList:%s", url, reportStatTimestamp, reportStrategy, byteBuffers.length, dataList);
        if (dataList.length() == 0) {
            return null;
        }
        return new Pair<>(dataList.toString(), null);
    }

    public void postReport(@NonNull ReportParams params) {
        // Null params or a null type are dropped silently.
        if (params == null || params.type == null) {
            return;
        }

        ThreadHandler threadPool = HandlerBuilder.createHandler(ThreadBiz.BC);

        params.type.getType();

        // Posted with isSync false, so reports from here always run later on the BC handler.
        PmmReportTask task = new PmmReportTask(this, params, false);
        threadPool.handler.post(task);
    }

    public void sendGzipRequest(@NonNull String url, @Nullable byte[] body, @NonNull String reportStrategy) {
        // Forwards directly; the body may be null, for instance when gzip returns null.
        ReportRequestManager.getInstance().makeRequest(url, body, reportStrategy);
    }

    /**
     * Captures a reporter, the params and a sync flag so they can be run later on a handler.
     */
    public static class ReportTask implements Runnable {
        private final PmmReporter reporter;
        private final ReportParams params;
        private final boolean isSync;

        public ReportTask(PmmReporter reporter, ReportParams params, boolean isSync) {
            this.reporter = reporter;
            this.params = params;
            this.isSync = isSync;
        }

        @Override
        public void run() {
        }
    }
}
