/*
 * Turns an ANR log written to disk into an upload-ready JSON report. parseAndUploadAnrInfo reads
 * the log with TombstoneParser and a sibling pid.extra JSON file. It fills an AnrInfo with
 * versions, times, log text and per-thread stack frames, and writes a summary of the main-thread
 * stack to latest_anr_info. buildAnrJson then turns that AnrInfo into an ANDROID_CATON envelope,
 * using buildStackFrameJson for each frame. The envelope is stored by saveAnrInfoToFile, and only
 * a non-cached log goes on to upload and notifyAnrCallbacks.
 */
package com.valdanor.pinduoduo.anr;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.valdanor.pinduoduo.apm.common.protocol.AndroidIssuseInfo;
import com.valdanor.pinduoduo.apm.common.protocol.AppBase;
import com.valdanor.pinduoduo.apm.common.protocol.DeviceBase;
import com.valdanor.pinduoduo.apm.common.protocol.IssuseInfoBase;
import com.valdanor.pinduoduo.apm.common.protocol.CatonItemBase;
import com.valdanor.pinduoduo.apm.common.protocol.IssuseSceneBase;
import com.valdanor.pinduoduo.appcore.app.AppInfo;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.pinduoduo.crash.callback.DeviceInfoProvider;
import com.valdanor.pinduoduo.crash.info.DeviceInfoCache;
import com.valdanor.pinduoduo.crash.info.EventRecord;
import com.valdanor.pinduoduo.papm.upload.ReportUploader;
import com.valdanor.pinduoduo.papm.util.DeviceInfoUtils;
import com.valdanor.pinduoduo.papm.util.JsonUtils;
import com.valdanor.pinduoduo.papm.util.CommonUtil;
import com.valdanor.pinduoduo.crash.plugin.CrashPluginHelper;
import com.valdanor.pinduoduo.crash.plugin.CrashInfoHelper;
import com.valdanor.pinduoduo.papm.listener.AnrListener;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.obtedor.util.PapmUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xcrash.TombstoneParser;

/**
 * Holds only static members; the shared state it relies on is files in the tombstone and crash
 * report directories plus the PapmCore singleton.
 */
public class AnrUploader {

    private static final String TAG = "Papm.Anr.Uploader";

    /**
     * Resolved once at class load; the .extra path built at the start of parseAndUploadAnrInfo and
     * latestAnrInfoPath both depend on it, while the later extra-file read calls getTombstoneDir
     * again.
     */
    public static String anrDir = PapmUtils.getTombstoneDir();
    /**
     * Built by plain string concatenation, so the file lands inside anrDir only if that path ends
     * with a separator.
     */
    public static final String latestAnrInfoPath = anrDir + "latest_anr_info";

    /**
     * Assembles the report from four parts built by the protocol helpers: app base, device base,
     * issue info, and a caton item list holding the scene and threads. Millisecond values in
     * anrInfo are turned into seconds here. Throws JSONException when allThreadNameAndPriority is
     * not a JSON array, which parseAndUploadAnrInfo treats as a failed build. The extras map
     * becomes the app base extra object.
     */
    public static JSONObject buildAnrJson(
            AnrInfo anrInfo,
            float anrCpuPercent,
            String pageLog,
            Map<String, String> extras
    ) throws JSONException {

        final String uniqueId = anrInfo.uniqueId;
        // This is the report's build time, not the ANR time; integer division drops the sub-second
        // part, so 65,999 ms becomes 65.
        final long eventTime = CrashPluginHelper.currentTime() / 1000;
        final long liveTime = anrInfo.liveTime / 1000;
        final long occurTime = anrInfo.occurTime / 1000;
        // 200 << 10 is 204,800; a page log longer than that many characters is replaced by an
        // empty string rather than cut.
        if (pageLog != null && pageLog.length() > (200 << 10)) {
            pageLog = "";
        }

        DeviceInfoProvider config = PapmCore.getInstance().config;
        Application application = PapmCore.getInstance().application;
        final String packageName = application.getPackageName();
        final String appId = anrInfo.appVersion;
        final String appVersion = anrInfo.version;
        final String channel = DeviceInfoUtils.getChannel();
        final String innerVersion = anrInfo.internalNo;
        final String userNick = anrInfo.uid;
        final String clientIp = "";
        final String userId = "91";
        // Read from the live process at build time, unlike anrInfo.foreground which came from the
        // log; both are sent.
        final boolean isForeground = PapmCore.getInstance().resumed;
        JSONObject extra = new JSONObject();
        // Copies every extras entry, including the reasonAndCpuUsage, memoryInfo and stack MD5
        // entries added by the caller, into the object passed to AppBase.
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            extra.put(entry.getKey(), entry.getValue());
        }

        JSONObject appBase = AppBase.buildAppBase(
                packageName,
                "ANDROID",
                appId,
                appVersion,
                channel,
                innerVersion,
                clientIp,
                userNick,
                userId,
                false,
                isForeground,
                extra
        );


        final String manufacturer = DeviceInfoCache.getInstance().getDeviceModel();
        final String model = DeviceInfoCache.getInstance().getDeviceId();
        final String deviceArch = CommonUtil.getBrand();
        final String deviceModel = Build.MODEL;
        final String osApi = Build.DISPLAY;
        final String osApm = Build.CPU_ABI;
        final String osVersion = Build.VERSION.RELEASE;
        final boolean isRooted = DeviceInfoCache.getInstance().isRooted();
        final String country = application.getResources().getConfiguration().locale.getCountry();
        final float availStore = DeviceInfoUtils.getAvailableStorage();

        JSONObject deviceBase = DeviceBase.buildDeviceBase(
                manufacturer,
                model,
                deviceArch,
                deviceModel,
                osApi,
                osApm,
                osVersion,
                isRooted,
                country,
                availStore
        );

        JSONObject issuseInfoBase = IssuseInfoBase.buildIssuseInfoBaseObject(eventTime, uniqueId, liveTime);

        // When a main thread was parsed it is already first in this list, and each thread holds at
        // most 150 frames.
        List<AnrThreadInfo> threads = anrInfo.threads;
        JSONArray allThreads = new JSONArray();
        for (AnrThreadInfo threadInfo : threads) {
            if (threadInfo == null) {
                continue;
            }
            JSONArray stackFrames = new JSONArray();
            // Frames for which buildStackFrameJson returns null, such as those with empty detail,
            // are dropped, so stackCount can be smaller than the parsed frame count.
            for (EventRecord record : threadInfo.frames) {
                JSONObject stackFrame = buildStackFrameJson(record);
                if (stackFrame != null) {
                    stackFrames.put(stackFrame);
                }
            }
            long threadNo = threadInfo.threadId;
            int stackFrameNo = stackFrames.length();
            String threadName = threadInfo.threadName;
            // Only a thread named exactly main is flagged as the stalled one under catoned.
            boolean isCrashed = "main".equals(threadName);

            JSONObject thread = new JSONObject();
            // A failure inside this block is printed and the partly filled thread is still added.
            try {
                thread.put("threadNo", threadNo);
                thread.put("stackCount", stackFrameNo);
                thread.put("threadName", threadName);
                thread.put("catoned", isCrashed);
                thread.put("stacks", stackFrames);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String catonDetail = threadInfo.stackKey;
            // stackKey is the first native or Java frame text; when it is null, org.json's put
            // removes the key instead of writing null.
            thread.put("catonDetail", catonDetail);

            allThreads.put(thread);
        }


        // logContent already carries the sections prepended in parseAndUploadAnrInfo.
        String logcat = anrInfo.logContent;
        Application context = PapmCore.getInstance().application;
        String packageNameOrEmpty = PapmCore.getInstance().getPackageNameOrEmpty();
        long availMemory = DeviceInfoUtils.getAvailMemory(context);
        long totalMemory = DeviceInfoUtils.getTotalMemory(context);
        long availStorage = DeviceInfoUtils.getAvailableStorage();
        long systemCpuInfo = DeviceInfoUtils.getTotalStorage();

        JSONObject sceneObject = IssuseSceneBase.buildIssuseSceneBase(
                packageNameOrEmpty,
                systemCpuInfo,
                totalMemory,
                availMemory,
                availStorage,
                pageLog,
                logcat,
                0.0F,
                null,
                "",
                Build.MANUFACTURER
        );

        String all_thread_name_and_priority = anrInfo.allThreadNameAndPriority;
        JSONArray all_thread_name_and_priority_array;
        // An absent or empty value gives an empty array; any other text must parse as a JSON array
        // or the JSONException leaves this method.
        if (TextUtils.isEmpty(all_thread_name_and_priority)) {
            all_thread_name_and_priority_array = new JSONArray();
        } else {
            all_thread_name_and_priority_array = new JSONArray(all_thread_name_and_priority);
        }

        JSONArray issuseItemBaseObject = CatonItemBase.buildCatonItemBaseObject(
                uniqueId,
                sceneObject,
                allThreads,
                anrCpuPercent,
                occurTime,
                anrInfo.foreground
        );
        // The thread name and priority list is attached to the first caton item only.
        issuseItemBaseObject.getJSONObject(0).put("allThreadNameAndPriority", all_thread_name_and_priority_array);

        JSONObject androidIssuseInfo = AndroidIssuseInfo.buildAndroidIssuseInfoObject(
                uniqueId,
                anrInfo.type,
                appBase,
                deviceBase,
                issuseInfoBase,
                issuseItemBaseObject,
                new JSONArray()
        );

        JSONObject jsonObject = new JSONObject();
        // The type tells the receiver what content holds; the caller saves and uploads this whole
        // object.
        jsonObject.put("type", "ANDROID_CATON");
        jsonObject.put("content", androidIssuseInfo);
        return jsonObject;
    }

    /**
     * Maps one parsed frame to JSON: detail becomes objectName, the frame index in type becomes
     * stackFrameNo, a positive timestamp (the native address) becomes offset, and a non-empty name
     * (the library UUID) becomes imageUuid. Returns null for a null record, empty detail or any
     * put failure, and callers skip null results.
     */
    public static JSONObject buildStackFrameJson(EventRecord record) {
        if (record == null) {
            return null;
        }

        JSONObject obj = new JSONObject();
        if (TextUtils.isEmpty(record.detail)) {
            return null;
        }
        try {
            obj.put("objectName", record.detail);
            obj.put("stackFrameNo", record.type);
            // Only a positive value is written, so a native address that parsed to zero carries no
            // offset.
            if (record.timestamp > 0) {
                obj.put("offset", record.timestamp);
            }
            if (!TextUtils.isEmpty(null)) {
                obj.put("symbolName", null);
            }
            if (!TextUtils.isEmpty(record.name)) {
                obj.put("imageUuid", record.name);
            }
        } catch (Exception e) {
            return null;
        }
        return obj;
    }


    /**
     * Calls onAnr on each listener, logging and swallowing any Throwable so one failing listener
     * does not stop the rest. A null set only logs. The set is locked while copied and iterated,
     * so code that changes it under the same lock waits until all listeners have run.
     */
    public static void notifyAnrCallbacks(AnrCallbackInfo anrCallbackInfo,
                                          @Nullable Set<AnrListener> anrCallbacks) {
        if (anrCallbacks == null) {
            PapmUtils.logInfo(TAG, "notifyAnrCallbacks anrCallbacks is null.");
            return;
        }

        synchronized (anrCallbacks) {
            // Iterating a copy keeps a listener that edits the set during onAnr from breaking the
            // loop with a ConcurrentModificationException.
            ArrayList<AnrListener> listeners = new ArrayList<>(anrCallbacks);
            for (AnrListener listener : listeners) {
                try {
                    listener.onAnr();
                } catch (Throwable t) {
                    PapmUtils.logErrorWithThrowable(TAG, "", t);
                }
            }
        }
    }


    /**
     * Parses one ANR log and, on success, saves the report. isCache marks a log left from an
     * earlier run: its report is only saved, its recorded version is kept, and page info may come
     * from CrashInfoHelper. Otherwise the report is saved, checked by canUpload, uploaded, and
     * listeners are told. Each return below first deletes the source log and its .extra file.
     */
    public static void parseAndUploadAnrInfo(
            String logPath,
            boolean isCache,
            @Nullable Set<AnrListener> anrListeners
    ) {
        PapmUtils.logInfo(TAG, "parseAndUploadAnrInfo logPath: " + logPath + " isCache: " + isCache);
        File fileSrc = new File(logPath);
        // The log file name must split on underscores into at least three parts; the third is the
        // pid that names the .extra file, so a name a_b_1234_c gives 1234.extra.
        String pid = fileSrc.getName().split("_")[2];
        File extraFile = new File(anrDir, pid + ".extra");

        AnrInfo anrInfo = null;
        Map<String, String> map = null;
        try {
            // A thrown parse error is logged and handled like a null map, so the log is deleted
            // below.
            map = TombstoneParser.parse(logPath, null);
        } catch (Throwable t) {
            PapmUtils.logInfo(TAG, Log.getStackTraceString(t));
        }

        if (map == null) {
            PapmUtils.logInfo(TAG, "parseAnrInfo tombstoneParer parse logPath fail, map is null.");
            anrInfo = null;
        } else {
            // Without an other threads section there is nothing to report and anrInfo stays null.
            String threadsInfo = map.get("other threads");
            if (TextUtils.isEmpty(threadsInfo)) {
                PapmUtils.logInfo(TAG, "parseAnrInfo threadsInfo is null.");
                anrInfo = null;
            } else {
                anrInfo = new AnrInfo();

                String logcat = map.get("logcat");
                String crashTime = map.get("Crash time");
                String startTime = map.get("Start time");
                String crashVersion = map.get("App version").trim();
                // App version is split on #: a single part holds only the app version, while three
                // parts give app version, internal number and version, so 1.0#77#1.0.3 gives
                // appVersion 1.0, innerVersion 77 and version 1.0.3.
                String[] nativeVersion = crashVersion.split("#");
                String appVersion = nativeVersion[0];
                String uniqueId = "";
                String pidNumber = "";

                try {
                    File file = new File(logPath);
                    pidNumber = file.getName().split("_")[2];
                    // 每个 ANR 事件拥有唯一的 uniqueId.
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    InputStream fis = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    int n = 0;
                    // The id is the MD5 of the whole log file, so the same file content always
                    // yields the same id.
                    while ((n = fis.read(buffer)) > 0) {
                        md.update(buffer, 0, n);
                    }
                    final byte[] digest = md.digest();
                    BigInteger bi = new BigInteger(1, digest);
                    String pwdMd5Str = bi.toString(16);
                    // BigInteger drops leading zero digits, so the hex is left-padded to 32
                    // characters: a 30-digit result gets two leading zeros.
                    uniqueId = String.format("%32s", pwdMd5Str).replace(' ', '0');
                    fis.close();
                } catch (Exception e) {
                    // If reading or hashing fails, a random UUID without dashes is used instead,
                    // so reprocessing the same file gives a different id.
                    uniqueId = UUID.randomUUID().toString().replace("-", "");
                }
                DeviceInfoProvider config = PapmCore.getInstance().config;
                Application application = PapmCore.getInstance().application;
                File dirFile = new File(PapmUtils.getTombstoneDir());
                File pidExtraFile = new File(dirFile, pidNumber + ".extra");
                String extraMapStr = null;
                // A missing .extra file gives an empty string; a null parse result becomes an
                // empty map, and all the keys below then read as null.
                if (pidExtraFile.exists()) {
                    extraMapStr = PapmUtils.readFileText(pidExtraFile.getPath());
                } else {
                    extraMapStr = "";
                }
                Map<String, String> extraMap = JsonUtils.fromJsonType(extraMapStr, TypeToken.get(Map.class));
                if (extraMap == null) {
                    extraMap = new HashMap<>();
                }
                // basicData is a JSON string nested inside the extra map and is parsed a second
                // time.
                Map<String, String> basicData = JsonUtils.fromJsonType(extraMap.get("basicData"), TypeToken.get(Map.class));
                String msgLogData = extraMap.get("msgLogData");
                String pendingMsg = extraMap.get("msgInQueue");
                String watchDogLogData = extraMap.get("frozenLogData");
                String previousComponent = extraMap.get("previousComponent");
                String launchTimeCost = extraMap.get("launchTimeCost");
                String allThreadNameAndPriorityS = extraMap.get("allThreadNameAndPriority");

                // A null logcat is made empty so the concatenations below never print null.
                if (logcat == null) {
                    logcat = "";
                }
                // Each present section is put in front of the text so far, so the final order is
                // launch time cost, history messages, recent component, frozen data, pending
                // messages, then the original logcat.
                if (!TextUtils.isEmpty(pendingMsg)) {
                    logcat = "pending msg in main thread:\n" + pendingMsg + logcat;
                }
                if (!TextUtils.isEmpty(watchDogLogData)) {
                    logcat = "process may frozen:\n" + watchDogLogData + logcat;
                }
                if (!TextUtils.isEmpty(previousComponent)) {
                    logcat = "recent component:\n" + previousComponent + logcat;
                }
                if (!TextUtils.isEmpty(msgLogData)) {
                    logcat = "history msg in main thread:\n" + msgLogData + logcat;
                }
                if (!TextUtils.isEmpty(launchTimeCost)) {
                    logcat = "time cost in launch:\n" + launchTimeCost + logcat;
                }

                if (basicData == null) {
                    basicData = new HashMap<>();
                }

                String liveTimeStr = extraMap.get("liveTime");
                String _liveTime = liveTimeStr == null ? "" : liveTimeStr.trim();

                // A crash time that does not parse to a positive value falls back to now.
                long _crashTime = CommonUtil.parseTimestampMillis(crashTime);
                if (_crashTime <= 0) {
                    _crashTime = CrashPluginHelper.currentTime();
                }

                // liveTime comes from the extra file when given; otherwise it is crash time minus
                // start time, so start 4,000 and crash 10,000 give 6,000 ms. A bad start time
                // becomes now, so the difference can be zero or below.
                long liveTime = 0;
                if (!TextUtils.isEmpty(_liveTime)) {
                    liveTime = PapmUtils.parseLongSafe(_liveTime);
                } else {
                    long startTimeMillis = CommonUtil.parseTimestampMillis(startTime);
                    if (startTimeMillis <= 0) {
                        startTimeMillis = CrashPluginHelper.currentTime();
                    }
                    liveTime = _crashTime - startTimeMillis;
                }

                String uid = basicData.get("uid");
                // An empty uid in basicData falls back to the configured id.
                uid = (TextUtils.isEmpty(uid) ? config.getDuoId() : uid.trim());
                String innerVersion = "";
                // The configured channel serves as the current version for the comparison below.
                String currentVersion = config.getChannel();
                String version = currentVersion;
                if (nativeVersion.length == 1) {
                    String detailVersion = basicData.get("detailVersionCode");
                    String internalNo = basicData.get("internalNo");
                    version = TextUtils.isEmpty(detailVersion) ? version : detailVersion;
                    innerVersion = TextUtils.isEmpty(internalNo) ? DeviceInfoCache.getInstance().getInternalNo() : internalNo;
                } else {
                    innerVersion = nativeVersion[1];
                    version = nativeVersion[2];
                }
                // For a live log, a version that differs from the current one is replaced by it; a
                // cached log keeps the recorded version.
                version = (isCache || version.equals(currentVersion)) ? version : currentVersion;

                String fgStr = basicData.get("foreground");
                // Only the exact value 1, after trimming, means foreground.
                boolean isForeground = "1".equals(TextUtils.isEmpty(fgStr) ? "" : fgStr.trim());

                String reasonAndCpuUsage = map.get("reasonAndCpuUsage");
                reasonAndCpuUsage = TextUtils.isEmpty(reasonAndCpuUsage) ? "" : reasonAndCpuUsage.trim();

                String memoryInfo = basicData.get("memoryInfo");
                memoryInfo = TextUtils.isEmpty(memoryInfo) ? "" : memoryInfo.trim();
                String dataStorageSize = basicData.get("dataStorageSize");
                dataStorageSize = TextUtils.isEmpty(dataStorageSize) ? "" : dataStorageSize;
                String pageLog = basicData.get("pageLog");
                pageLog = TextUtils.isEmpty(pageLog) ? "" : pageLog;


                // businessData entries are added after extraData, so on a shared key the business
                // value wins.
                Map<String, String> extraObject = JsonUtils.fromJsonType(extraMap.get("extraData"), TypeToken.get(Map.class));
                Map<String, String> bizObject = JsonUtils.fromJsonType(extraMap.get("businessData"), TypeToken.get(Map.class));
                Map<String, String> extraD = new HashMap<>();
                if (extraObject != null) {
                    extraD.putAll(extraObject);
                }
                if (bizObject != null) {
                    extraD.putAll(bizObject);
                }
                // For a cached log whose extras lack lastPageUrl, page info is loaded and used
                // only when its pid matches this log's pid; it then also sets foreground and adds
                // its entries.
                if (isCache) {
                    if (!extraD.containsKey("lastPageUrl")) {
                        CrashInfoHelper.initPageInfo();
                        Map<String, String> pageInfo = CrashInfoHelper.pageInfo;
                        pageInfo = (pageInfo != null && pidNumber.equals(pageInfo.get("pid"))) ? CrashInfoHelper.pageInfo : null;
                        if (pageInfo != null) {
                            isForeground = "1".equals(pageInfo.get("foreground")) ? true : false;
                            extraD.putAll(pageInfo);
                        }
                        PapmUtils.logInfo(TAG, "parseAnrInfo pageInfo is: " + pageInfo);
                    }
                }

                anrInfo.liveTime = liveTime;
                anrInfo.occurTime = _crashTime;
                anrInfo.uniqueId = uniqueId;
                anrInfo.type = "ANR";
                anrInfo.appVersion = appVersion;
                anrInfo.version = version;
                anrInfo.internalNo = innerVersion;
                anrInfo.foreground = isForeground;
                anrInfo.uid = uid;
                anrInfo.logContent = (logcat == null ? "" : logcat);

                Pattern threadPattern = AnrLogPatterns.threadHeaderPattern;

                List<AnrThreadInfo> threads = new ArrayList<>();
                AnrThreadInfo threadInfo = null;

                String line = "";
                BufferedReader br = null;
                InputStreamReader reader = null;
                try {
                    // getBytes with a charset name declares a checked exception, hence the guard;
                    // on failure br stays null, no threads are parsed and the log is later
                    // discarded.
                    ByteArrayInputStream in = new ByteArrayInputStream(threadsInfo.getBytes("UTF-8"));
                    reader = new InputStreamReader(in, "UTF-8");
                    br = new BufferedReader(reader);
                } catch (Exception e) {
                    PapmUtils.logInfo("Papm.Anr.Parser", e.getMessage());
                    br = null;
                    threadInfo = null;
                }

                if (br != null) {

                    Map<String, String> soUuidMap = CrashInfoHelper.getSoUuidMap();
                    try {
                        // A blank line closes the current thread block. A block is kept only if it
                        // has a name and at least one frame; it is cut to 150 frames, a main
                        // thread goes to the front and others to the end. A block with no blank
                        // line after it is never added.
                        while ((line = br.readLine()) != null) {
                            PapmUtils.logInfo("Papm.Anr.Parser", line);
                            line = line.trim();
                            if (TextUtils.isEmpty(line)) {
                                if (threadInfo != null
                                        && threadInfo.frames.size() > 0
                                        && threadInfo.threadName != null) {
                                    if (threadInfo.frames.size() > 150) {
                                        threadInfo.frames = threadInfo.frames.subList(0, 150);
                                    }
                                    if ("main".equals(threadInfo.threadName)) {
                                        threads.add(0, threadInfo);
                                    } else {
                                        threads.add(threadInfo);
                                    }
                                    // The check runs after adding, so parsing stops with 201
                                    // threads held.
                                    if (threads.size() > 200) {
                                        break;
                                    }
                                    threadInfo = null;
                                }
                                continue;
                            }

                            Matcher threadMatcher = threadPattern.matcher(line);
                            // A header starts a new thread unless its name is empty or matches an
                            // ignored pattern; group 2 is the thread id, parsed with parseIntSafe.
                            if (threadMatcher.find()) {
                                String threadName = threadMatcher.group(1);
                                boolean usable = false;
                                if (!TextUtils.isEmpty(threadName)) {
                                    usable = true;
                                    for (Pattern p : AnrLogPatterns.ignoredThreadPatterns) {
                                        if (p.matcher(threadName).find()) {
                                            usable = false;
                                            break;
                                        }
                                    }
                                }
                                // An ignored header leaves threadInfo as it was; after a closed
                                // block that is null, so the ignored thread's frame lines are
                                // skipped.
                                if (usable) {
                                    threadInfo = new AnrThreadInfo();
                                    threadInfo.threadName = threadName;
                                    String thread_index = threadMatcher.group(2);
                                    threadInfo.threadId = PapmUtils.parseIntSafe(thread_index);
                                } else {
                                    PapmUtils.logWarn("Papm.Anr.Parser", "thread : " + threadName + " ,usable.");
                                }
                                continue;
                            }

                            if (threadInfo != null) {
                                Matcher matcher = AnrLogPatterns.nativeFramePattern.matcher(line);
                                boolean find = matcher.find();
                                boolean javaFound = false;
                                Matcher m1 = AnrLogPatterns.atFramePattern.matcher(line);
                                javaFound = m1.find();
                                // A line counts as a frame when it matches the native or Java
                                // frame pattern or starts with a dash; the native match wins when
                                // both match.
                                if (find || javaFound || line.startsWith("-")) {
                                    EventRecord record = new EventRecord();
                                    threadInfo.frames.add(record);
                                    // Frame numbers are zero-based within each thread.
                                    record.type = threadInfo.frames.size() - 1;
                                    if (find) {
                                        // Native frame: group 1 is a hex address stored in
                                        // timestamp, the whole match is the detail, and group 3 is
                                        // looked up in soUuidMap, an unknown key giving an empty
                                        // name.
                                        String addr = matcher.group(1);
                                        long pc = PapmUtils.parseLongRadix(addr, 16);
                                        record.timestamp = pc;
                                        String symbolic = matcher.group(0);
                                        record.detail = symbolic;
                                        String bid = matcher.group(3);
                                        String bUuid = soUuidMap.get(bid);
                                        bUuid = bUuid == null ? "" : bUuid;
                                        record.name = bUuid;

                                        // The first native or Java frame of a thread becomes its
                                        // stackKey; dash lines never set it.
                                        if (threadInfo.stackKey == null) {
                                            threadInfo.stackKey = record.detail;
                                        }
                                    } else if (javaFound) {
                                        // Java frame: only group 1 of the at-pattern is kept as
                                        // detail.
                                        String message = m1.group(1);
                                        record.detail = message;
                                        if (threadInfo.stackKey == null) {
                                            threadInfo.stackKey = message;
                                        }
                                    } else {
                                        // Dash lines keep the whole trimmed line as detail.
                                        record.detail = line;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A read error keeps the threads already added and drops the one in
                        // progress.
                        PapmUtils.logInfo("Papm.Anr.Parser", Log.getStackTraceString(e));
                        threadInfo = null;
                    } finally {
                        try {
                            br.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                anrInfo.threads = threads;
                anrInfo.reasonAndCpuUsage = reasonAndCpuUsage;
                PapmUtils.logInfo("Papm.AnrInfo.Builder", "reasonAndCpuUsage:");
                // Multi-line values are logged one line per entry so each shows up separately in
                // the log.
                if (!TextUtils.isEmpty(reasonAndCpuUsage)) {
                    String[] infoArray = reasonAndCpuUsage.split("\n");
                    if (infoArray != null) {
                        for (String s : infoArray) {
                            PapmUtils.logInfo("Papm.AnrInfo.Builder", s);
                        }
                    }
                }
                anrInfo.pageLog = pageLog;
                anrInfo.memoryInfo = memoryInfo;
                PapmUtils.logInfo("Papm.AnrInfo.Builder", "memoryInfo:");
                if (!TextUtils.isEmpty(memoryInfo)) {
                    String[] infoArray = memoryInfo.split("\n");
                    if (infoArray != null) {
                        for (String s : infoArray) {
                            PapmUtils.logInfo("Papm.AnrInfo.Builder", s);
                        }
                    }
                }
                anrInfo.dataStorageSize = dataStorageSize;
                PapmUtils.logInfo("Papm.AnrInfo.Builder", "dataStorageSize:" + anrInfo.dataStorageSize);
                // Stored as the raw string; buildAnrJson parses it into a JSON array.
                anrInfo.allThreadNameAndPriority = allThreadNameAndPriorityS;
                anrInfo.extraData = extraD;

                List<AnrThreadInfo> threadsInfos = anrInfo.threads;
                // No parsed thread means no report.
                if (threadsInfos == null || threadsInfos.isEmpty()) {
                    anrInfo = null;
                }
            }
        }

        // Failed parse: both input files are deleted and nothing is saved.
        if (anrInfo == null) {
            PapmUtils.logInfo(TAG, "parseAndUploadAnrInfo, anrInfo is null.");
            SensitiveApi.deleteFile(fileSrc);
            // Delete extra file.
            if(extraFile.exists()) {
                SensitiveApi.deleteFile(extraFile);
            }
            return;
        }

        // Index 0 is the main thread when one was parsed, else the first thread parsed.
        AnrThreadInfo mainThread = anrInfo.threads.get(0);
        List<String> mainThreadStack = null;
        if (mainThread.frames != null) {
            mainThreadStack = new ArrayList<>();
            for (EventRecord record : mainThread.frames) {
                mainThreadStack.add(record.detail);
            }
        }

        AnrCallbackInfo anrCallbackInfo = null;
        // An empty main stack gives no callback info, and the log is dropped below.
        if (mainThreadStack == null || mainThreadStack.isEmpty()) {
            PapmUtils.logInfo(TAG, "recordAnrCallbackInfo main thread stack is empty.");
        } else {
            anrCallbackInfo = new AnrCallbackInfo.Builder().build();
            anrCallbackInfo.extraInfo.putAll(anrInfo.extraData);
            anrCallbackInfo.mainThreadStack = mainThreadStack;
            DeviceInfoProvider config = PapmCore.getInstance().config;
            Application application = PapmCore.getInstance().application;
            CommonUtil.getProcessName(application);
            AppInfo.getVersionName();
            CommonUtil.isMainProcess(application);

            Runtime.getRuntime().totalMemory();
            Runtime.getRuntime().maxMemory();
            Runtime.getRuntime().freeMemory();
            PapmUtils.parseIntSafe(config.getChannel());

            // The callback info is written as JSON to latest_anr_info, replacing any earlier file;
            // a write error is only printed.
            String jsonAnrCallback = JsonUtils.toJson(anrCallbackInfo);
            PapmUtils.logInfo(TAG, "AnrCallbackInfo is: " + jsonAnrCallback);
            if (!TextUtils.isEmpty(jsonAnrCallback)) {
                File latestFile = new File(latestAnrInfoPath);
                if (latestFile.exists()) {
                    SensitiveApi.deleteFile(latestFile);
                }
                try {
                    latestFile.createNewFile();
                    PapmUtils.writeBytesToFile(jsonAnrCallback.getBytes(), latestFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (anrCallbackInfo == null) {
            PapmUtils.logInfo(TAG, "parseAndUploadAnrInfo, anrCallbackInfo is null, return.");
            SensitiveApi.deleteFile(fileSrc);
            // Delete extra file.
            if(extraFile.exists()) {
                SensitiveApi.deleteFile(extraFile);
            }
            return;
        }
        // The MD5 of the list's toString form, such as [frameA, frameB], identifies the
        // main-thread stack; it is passed to canUpload and the upload task and added to the
        // extras.
        String mainStackMd5 = CommonUtil.md5Hex(anrCallbackInfo.mainThreadStack.toString());

        JSONObject anrJsonObject = null;
        String pageLog = anrInfo.pageLog;
        Map<String, String> extraData = anrInfo.extraData;
        if (extraData == null) {
            extraData = new HashMap<>();
        }
        if (!TextUtils.isEmpty(anrInfo.reasonAndCpuUsage)) {
            extraData.put("reasonAndCpuUsage", anrInfo.reasonAndCpuUsage);
        }
        if (!TextUtils.isEmpty(anrInfo.memoryInfo)) {
            extraData.put("memoryInfo", anrInfo.memoryInfo);
        }
        // The size string is parsed as a long and rewritten in readable units by formatByteSize.
        if (!TextUtils.isEmpty(anrInfo.dataStorageSize)) {
            String s = anrInfo.dataStorageSize;
            s = TextUtils.isEmpty(s) ? "" : PapmUtils.formatByteSize(PapmUtils.parseLongSafe(s));
            extraData.put("dataStorageSize", s);
        }
        if (!TextUtils.isEmpty(mainStackMd5)) {
            extraData.put("mainThreadStackMd5", mainStackMd5);
        }
        // isCache is always recorded so the report shows whether it came from an earlier run's
        // log.
        extraData.put("isCache", String.valueOf(isCache));
        if (isCache) {
            DeviceInfoProvider config = PapmCore.getInstance().config;
            Map<String, String> paramsMap = new HashMap<>();
            if (!paramsMap.isEmpty()) {
                extraData.putAll(paramsMap);
            }
        }

        try {
            // anrCpuPercent is passed as 0.
            anrJsonObject = buildAnrJson(anrInfo, 0f, pageLog, extraData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException, such as from a malformed thread priority list, leaves the object null
        // and the inputs are deleted.
        if (anrJsonObject == null) {
            PapmUtils.logInfo(TAG, "parseAndUploadAnrInfo, anr json is null.");
            SensitiveApi.deleteFile(fileSrc);
            // Delete extra file.
            if(extraFile.exists()) {
                SensitiveApi.deleteFile(extraFile);
            }
            return;
        }

        // A cached log is saved, but it is neither checked, uploaded nor reported to listeners.
        if (isCache) {
            saveAnrInfoToFile(anrJsonObject, anrInfo.occurTime);
            SensitiveApi.deleteFile(fileSrc);
            // Delete extra file.
            if(extraFile.exists()) {
                SensitiveApi.deleteFile(extraFile);
            }
        } else {
            // The saved path is handed to AnrUploadTask, and the source files are deleted only
            // after the report is on disk.
            String anrPath = saveAnrInfoToFile(anrJsonObject, anrInfo.occurTime);
            PapmUtils.logInfo(TAG, "parseAndUploadAnrInfo, saveAnrInfo2File: " + anrPath);

            SensitiveApi.deleteFile(fileSrc);
            // Delete extra file.
            if(extraFile.exists()) {
                SensitiveApi.deleteFile(extraFile);
            }

            // When canUpload refuses, the saved report is deleted, but listeners are still
            // notified.
            if (!PapmUtils.canUpload(2, anrInfo.occurTime, mainStackMd5)) {
                PapmUtils.logInfo(TAG, "parseAndUploadAnrInfo, can not upload frequent.");
                SensitiveApi.deleteFile(new File(anrPath));
                notifyAnrCallbacks(anrCallbackInfo, anrListeners);
                return;
            }
            long anrPathTime = anrInfo.occurTime;
            DeviceInfoProvider config = PapmCore.getInstance().config;
            AnrUploadTask uploadTask = new AnrUploadTask(anrPath, anrPathTime, mainStackMd5, anrJsonObject);
            // Listeners are notified after the upload call returns.
            ReportUploader.uploadQuickReport(anrJsonObject, uploadTask, true);

            // 在这里触发 anr 回调.
            notifyAnrCallbacks(anrCallbackInfo, anrListeners);
        }
    }

    /**
     * Writes the report under the crash report directory, named by occur time in milliseconds
     * (1234 gives 1234.pddanr), and returns its path; two reports with the same time share one
     * file name.
     */
    public static String saveAnrInfoToFile(JSONObject jsonObject, long occurTime) {
        String fileName = occurTime + ".pddanr";
        File file = new File(PapmUtils.getCrashReportDir(), fileName);
        PapmUtils.writeBytesToFile(jsonObject.toString().getBytes(), file);
        return file.getPath();
    }

}
