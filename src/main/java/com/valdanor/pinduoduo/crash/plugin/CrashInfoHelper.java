/*
 * Keeps crash context that the crash plugin reads back: page info saved by the main process,
 * earlier crash and ANR entries, and the native library UUID map. Stored values are JSON strings
 * in shared preferences, a bundled asset or a data file. They are parsed with org.json into maps
 * or CrashOrAnrSimpleInfo entries. pageInfo, previousCrashes and previousAnrs stay null until
 * initPageInfo or loadPreviousInfo fills them. getPageInfo and getSoUuidMap compute fresh results
 * on each call.
 */
package com.valdanor.pinduoduo.crash.plugin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.valdanor.pinduoduo.apm.crash.data.CrashOrAnrSimpleInfo;
import com.valdanor.pinduoduo.papm.util.JsonUtils;
import com.valdanor.pinduoduo.papm.core.JsonSharedPreferences;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import app.obtedor.util.PapmUtils;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashInfoHelper {
    /**
     * Preference key read by both getPageInfo and initPageInfo for the saved page info JSON.
     */
    private static final String FILE_NAME_LAST_PAGE_INFO = "lastPageInfo_583";
    private static final String LAST_CRASH_INFO = "previousCrashInfo";
    private static final String LAST_ANR_INFO = "previousAnrInfo";
    /**
     * Both deques are replaced on every loadPreviousInfo call from the previousCrashInfo and
     * previousAnrInfo preferences.
     */
    public static Deque<CrashOrAnrSimpleInfo> previousCrashes;
    public static Deque<CrashOrAnrSimpleInfo> previousAnrs;
    /**
     * Guards the one-time load in initPageInfo. The flag is volatile, so any read sees the latest
     * write.
     */
    public static final Object pageInfoLock = new Object();
    public static volatile boolean pageInfoInitialized = false;
    /**
     * Stays null when the preference is empty or its JSON fails to parse.
     */
    public static Map<String, String> pageInfo;
    /**
     * The one map instance that getPageInfo hands out in the main process. Callers receive this
     * same object, and its foreground entry is rewritten on each call.
     */
    public static Map<String, String> foregroundMap = new HashMap<>();

    /**
     * Builds entries in array order from objects carrying time and processStartCompName. Any error
     * is logged and the entries parsed so far are returned. For a three-element array whose second
     * object lacks "time", only the first entry comes back. The result is never null.
     */
    @NonNull
    public static List<CrashOrAnrSimpleInfo> parseCrashList(@NonNull String crashListStr) {
        List<CrashOrAnrSimpleInfo> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(crashListStr);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                long time = jsonObject.getLong("time");
                String processStartCompName = jsonObject.getString("processStartCompName");
                list.add(new CrashOrAnrSimpleInfo(time, processStartCompName));
            }
        } catch (Throwable e) {
            PapmUtils.logInfoWithThrowable("Papm.Crash.PluginHelper", "fromJson2List fail.", e);
        }
        return list;
    }

    /**
     * 主进程返回前后台状态；特定子进程返回主进程保存的页面信息
     */
    @Nullable
    public static Map<String, String> getPageInfo() {
        // In the main process the result is never null and holds just a foreground entry of "1" or
        // "0"; the put runs under the map's own lock.
        if (PapmCore.getInstance().isMainProcess()) {
            synchronized (foregroundMap) {
                foregroundMap.put("foreground", PapmCore.getInstance().isInForeground() ? "1" : "0");
            }
            return foregroundMap;
        }
        String packageNameOrEmpty = PapmCore.getInstance().getPackageNameOrEmpty();
        // Only processes whose name contains sandboxed_process, or ends in titan, support or
        // lifecycle, continue; any other non-main process gets null.
        boolean isChildProcess = packageNameOrEmpty.contains("sandboxed_process") || packageNameOrEmpty.endsWith("titan") || packageNameOrEmpty.endsWith("support") || packageNameOrEmpty.endsWith("lifecycle");
        if (isChildProcess) {
            Application application = PapmCore.getInstance().application;
            ActivityManager activityManager = (ActivityManager) SensitiveApi.getSystemService(application, "activity");
            ProcessInfo processInfo = null;
            List<ActivityManager.RunningAppProcessInfo> processList = null;
            if (activityManager != null) {
                try {
                    processList = SensitiveApi.getRunningAppProcesses(activityManager);
                } catch (Throwable throwable) {
                    PapmUtils.logInfoWithThrowable("Papm.Crash.PluginHelper", "getMainProcessPid getRunningAppProcesses error", throwable);
                }
            }
            if (processList != null && !processList.isEmpty()) {
                String packageName = application.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    ActivityManager.RunningAppProcessInfo runningAppProcessInfo = null;
                    // The main process is taken to be the running process whose name equals the
                    // package name.
                    Iterator<ActivityManager.RunningAppProcessInfo> it = processList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        ActivityManager.RunningAppProcessInfo candidate = it.next();
                        if (packageName.equals(candidate.processName)) {
                            runningAppProcessInfo = candidate;
                            break;
                        }
                    }
                    long lastActivityTime = -1;
                    if (runningAppProcessInfo != null) {
                        try {
                            // lastActivityTime is read by reflection. If that fails it stays -1,
                            // which turns off the staleness check further down.
                            Field declaredField = Class.forName("android.app.ActivityManager$RunningAppProcessInfo").getField("lastActivityTime");
                            declaredField.setAccessible(true);
                            lastActivityTime = ((Long) declaredField.get(runningAppProcessInfo)).longValue();
                        } catch (Throwable throwable) {
                            PapmUtils.logInfoWithThrowable("Papm.Crash.PluginHelper", "lastActivityTime", throwable);
                        }
                        processInfo = new ProcessInfo(runningAppProcessInfo.pid, runningAppProcessInfo.importance, lastActivityTime);
                    }
                }
            }
            // processInfo is null when the activity service, the process list or a matching
            // process is missing; the method then logs and returns null.
            if (processInfo != null) {
                // An empty value, unparsable JSON, or a map without a pid all lead to null.
                String string = JsonSharedPreferences.getInstance("main").getString(FILE_NAME_LAST_PAGE_INFO, "");
                PapmUtils.logInfo("Papm.Crash.PluginHelper", "getPageInfo pageInfo : " + string);
                if (TextUtils.isEmpty(string)) {
                    return null;
                }
                Map<String, String> map = null;
                try {
                    map = JsonUtils.jsonToStringMap(new JSONObject(string));
                } catch (JSONException e) {
                    PapmUtils.logInfoWithThrowable("Papm.Crash.PluginHelper", "getPageInfo fail", e);
                }
                if (map != null && map.containsKey("pid")) {
                    // The saved pid must equal the live main process pid. For example, a saved
                    // "1234" matches running pid 1234, while page info saved by a main process
                    // with another pid is ignored.
                    if (String.valueOf(processInfo.pid).equals(map.get("pid"))) {
                        // IMPORTANCE_CACHED is a background main process; its page info is dropped
                        // once the last activity is more than 300000 ms (5 minutes) old on the
                        // uptime clock.
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED && processInfo.lastActivityTime != -1 && SystemClock.uptimeMillis() - processInfo.lastActivityTime > 300000) {
                            return null;
                        }
                        return map;
                    }
                    return null;
                }
                return null;
            }
            PapmUtils.logInfo("Papm.Crash.PluginHelper", "getPageInfo get null main process info");
            return null;
        }
        return null;
    }

    /**
     * Loads page info at most once per process. The flag is set before reading, so an empty or
     * unparsable value is never retried and pageInfo stays null. The check and load both run under
     * pageInfoLock.
     */
    public static void initPageInfo() {
        synchronized (pageInfoLock) {
            if (pageInfoInitialized) {
                return;
            }
            pageInfoInitialized = true;
            String string = PapmCore.getInstance().getSharedPreferences().getString(FILE_NAME_LAST_PAGE_INFO, "");
            if (TextUtils.isEmpty(string)) {
                return;
            }
            try {
                pageInfo = JsonUtils.jsonToStringMap(new JSONObject(string));
            } catch (JSONException e) {
                PapmUtils.logInfoWithThrowable("Papm.Crash.PluginHelper", "initPageInfo fail", e);
            }
        }
    }

    /**
     * The main process as seen by getPageInfo; lastActivityTime is -1 when reflection could not
     * read it.
     */
    public static class ProcessInfo {
        public int importance;
        public long lastActivityTime;
        public int pid;

        public ProcessInfo(int pid, int importance, long lastActivityTime) {
            this.pid = pid;
            this.importance = importance;
            this.lastActivityTime = lastActivityTime;
        }
    }

    /**
     * After this call neither deque is null. An empty or unparsable preference value gives an
     * empty LinkedList, because parseCrashList never returns null.
     */
    public static void loadPreviousInfo() {
        String lastCrashInfo = PapmCore.getInstance().getSharedPreferences().getString(LAST_CRASH_INFO, "");
        if (TextUtils.isEmpty(lastCrashInfo)) {
            previousCrashes = new LinkedList();
        } else {
            previousCrashes = new LinkedList(parseCrashList(lastCrashInfo));
        }
        String lastAnrInfo = PapmCore.getInstance().getSharedPreferences().getString(LAST_ANR_INFO, "");
        if (TextUtils.isEmpty(lastAnrInfo)) {
            previousAnrs = new LinkedList();
        } else {
            previousAnrs = new LinkedList(parseCrashList(lastAnrInfo));
        }
    }

    /**
     * 合并assets中的so_uuid、缓存文件so_uuid_map以及动态注册的so uuid
     */
    @NonNull
    public static Map<String, String> getSoUuidMap() {
        Map<String, String> abiMap;
        HashMap soUuidMap = new HashMap();
        String content = null;
        Context context = PapmCore.getInstance().application;
        // The assets file is read line by line, and the lines are joined without line breaks
        // before parsing.
        if (context != null && !TextUtils.isEmpty("so_uuid")) {
            StringBuilder sb = new StringBuilder();
            InputStream inputStream = null;
            try {
                try {
                    inputStream = context.getAssets().open("so_uuid");
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // A read Exception is printed, and whatever was read so far is still parsed
                    // below.
                    e.printStackTrace();
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                }
            } catch (Throwable throwable) {
                // Any other Throwable closes the stream and is rethrown to the caller.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                throw throwable;
            }
            content = sb.toString();
        }
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // arm64-v8a is chosen when the device is 64-bit and the key exists, otherwise
                // armeabi-v7a when present, otherwise armeabi. A 64-bit device without an
                // arm64-v8a key falls through to armeabi-v7a.
                String abi = "armeabi";
                if (PapmUtils.is64Bit() && jsonObject.has("arm64-v8a")) {
                    abi = "arm64-v8a";
                } else if (jsonObject.has("armeabi-v7a")) {
                    abi = "armeabi-v7a";
                }
                // A missing or empty section for the chosen ABI adds nothing; JSON errors are
                // printed and skipped.
                JSONObject abiObject = jsonObject.optJSONObject(abi);
                if (abiObject != null && (abiMap = JsonUtils.jsonToStringMap(abiObject)) != null && !abiMap.isEmpty()) {
                    soUuidMap.putAll(abiMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HashMap cachedSoUuidMap = new HashMap();
        // The cached map read from dataDir/so_uuid_map is the base that dynamic registrations
        // edit.
        File file = new File(PapmCore.getInstance().dataDir + File.separator + "so_uuid_map");
        if (file.exists() && (content = PapmUtils.readFileText(file.getPath())) != null && !TextUtils.isEmpty(content)) {
            Map cachedMap = JsonUtils.fromJsonType(content, TypeToken.get(Map.class));
            if (cachedMap != null && !cachedMap.isEmpty()) {
                cachedSoUuidMap.putAll(cachedMap);
            }
        }
        Map<String, String> dynamicSoUuidMap = PapmCore.getInstance().soUuids;
        PapmUtils.logInfo("Papm.Crash.PluginHelper", "dynamicSoUuidMap: " + dynamicSoUuidMap.toString());
        if (!dynamicSoUuidMap.isEmpty()) {
            // Each dynamically registered library overrides its cached entry, and an empty UUID
            // removes it instead. Example: cached {a: 1} with dynamic {a: "", b: 2} gives {b: 2}.
            // An assets entry named a still survives, since only the cached map is edited.
            for (String soName : dynamicSoUuidMap.keySet()) {
                String uuid = dynamicSoUuidMap.get(soName);
                if (TextUtils.isEmpty(uuid)) {
                    if (cachedSoUuidMap.containsKey(soName)) {
                        cachedSoUuidMap.remove(soName);
                    }
                } else {
                    cachedSoUuidMap.put(soName, uuid);
                }
            }
        }
        if (!cachedSoUuidMap.isEmpty()) {
            PapmUtils.logInfo("Papm.Crash.PluginHelper", "cache soUuidMap: " + cachedSoUuidMap.toString());
            // Cached and dynamic entries go in last, so they override assets entries for the same
            // library name.
            soUuidMap.putAll(cachedSoUuidMap);
        }
        PapmUtils.logInfo("Papm.Crash.PluginHelper", "final soUuidMap: " + soUuidMap.toString());
        return soUuidMap;
    }
}
