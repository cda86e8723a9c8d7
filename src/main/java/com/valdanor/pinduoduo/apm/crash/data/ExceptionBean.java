package com.valdanor.pinduoduo.apm.crash.data;

import org.json.JSONArray;

import java.util.Map;

/**
 * One crash as the plugin records it: what was thrown and where, the app and device state at that
 * moment, and the extra data of the listeners. It is kept in the crash history as JSON.
 */
public class ExceptionBean {
    /**
     * Every field is public as well, so writes can bypass the setters, which add no checks either.
     */
    public String id;
    /**
     * A plain int; no constant in this class names its values.
     */
    public int crashType;
    public String exceptionName;
    public String exceptionInfo;
    public String crashStacks;
    public String crashProcessName;
    public String crashThreadName;
    public long crashThreadId;
    public long crashTime;
    public long liveTime;
    public boolean appStartByUser;
    public boolean userActionSign;
    public String appVersion;
    public String detailVersionCode;
    public String internalNo;
    public boolean appForeground;
    /**
     * These floats carry no unit here; whoever writes them and whoever reads them must agree on
     * one.
     */
    public float availMemory;
    public float totalMemory;
    public float availableInternalStorageSize;
    public float sdCardFreeSize;
    /**
     * The getter returns this same map, so a caller's changes show up in the bean.
     */
    public Map<String, String> extraInfo;
    public String logcat;
    public String processMemoryInfo;
    public String pageLog;
    /**
     * Unlike the String of the same name in AnrInfo, this is a JSONArray that the getter and
     * setter share as is, without copying.
     */
    public JSONArray allThreadNameAndPriority;
    public String channel;
    public String subType;
    public String userId;
    /**
     * Like allThreadNameAndPriority, the array is handed out and taken in as is.
     */
    public JSONArray threadBases;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCrashType() {
        return crashType;
    }

    public void setCrashType(int crashType) {
        this.crashType = crashType;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public void setExceptionName(String exceptionName) {
        this.exceptionName = exceptionName;
    }

    public String getExceptionInfo() {
        return exceptionInfo;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }

    public String getCrashStacks() {
        return crashStacks;
    }

    public void setCrashStacks(String crashStacks) {
        this.crashStacks = crashStacks;
    }

    public String getCrashProcessName() {
        return crashProcessName;
    }

    public void setCrashProcessName(String crashProcessName) {
        this.crashProcessName = crashProcessName;
    }

    public String getCrashThreadName() {
        return crashThreadName;
    }

    public void setCrashThreadName(String crashThreadName) {
        this.crashThreadName = crashThreadName;
    }

    public long getCrashThreadId() {
        return crashThreadId;
    }

    public void setCrashThreadId(long crashThreadId) {
        this.crashThreadId = crashThreadId;
    }

    public long getCrashTime() {
        return crashTime;
    }

    public void setCrashTime(long crashTime) {
        this.crashTime = crashTime;
    }

    public long getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(long liveTime) {
        this.liveTime = liveTime;
    }

    public boolean isAppStartByUser() {
        return appStartByUser;
    }

    public void setAppStartByUser(boolean appStartByUser) {
        this.appStartByUser = appStartByUser;
    }

    /**
     * Named getUserActionSign, not isUserActionSign like the other boolean getters; callers must
     * use this name.
     */
    public boolean getUserActionSign() {
        return userActionSign;
    }

    public void setUserActionSign(boolean userActionSign) {
        this.userActionSign = userActionSign;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDetailVersionCode() {
        return detailVersionCode;
    }

    public void setDetailVersionCode(String detailVersionCode) {
        this.detailVersionCode = detailVersionCode;
    }

    public String getInternalNo() {
        return internalNo;
    }

    public void setInternalNo(String internalNo) {
        this.internalNo = internalNo;
    }

    public boolean isAppForeground() {
        return appForeground;
    }

    public void setAppForeground(boolean appForeground) {
        this.appForeground = appForeground;
    }

    public float getAvailMemory() {
        return availMemory;
    }

    public void setAvailMemory(float availMemory) {
        this.availMemory = availMemory;
    }

    public float getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(float totalMemory) {
        this.totalMemory = totalMemory;
    }

    public float getAvailableInternalStorageSize() {
        return availableInternalStorageSize;
    }

    public void setAvailableInternalStorageSize(float availableInternalStorageSize) {
        this.availableInternalStorageSize = availableInternalStorageSize;
    }

    public float getSdCardFreeSize() {
        return sdCardFreeSize;
    }

    public void setSdCardFreeSize(float sdCardFreeSize) {
        this.sdCardFreeSize = sdCardFreeSize;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getLogcat() {
        return logcat;
    }

    public void setLogcat(String logcat) {
        this.logcat = logcat;
    }

    public String getProcessMemoryInfo() {
        return processMemoryInfo;
    }

    public void setProcessMemoryInfo(String processMemoryInfo) {
        this.processMemoryInfo = processMemoryInfo;
    }

    public String getPageLog() {
        return pageLog;
    }

    public void setPageLog(String pageLog) {
        this.pageLog = pageLog;
    }

    public JSONArray getAllThreadNameAndPriority() {
        return allThreadNameAndPriority;
    }

    public void setAllThreadNameAndPriority(JSONArray allThreadNameAndPriority) {
        this.allThreadNameAndPriority = allThreadNameAndPriority;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public JSONArray getThreadBases() {
        return threadBases;
    }

    public void setThreadBases(JSONArray threadBases) {
        this.threadBases = threadBases;
    }

    /**
     * Lists only identity, type, process, thread, time and stacks; device state, logs and extra
     * info stay out. crashStacks comes last and can make the text long.
     */
    @Override
    public String toString() {
        return "ExceptionBean{id=" + id + ", crashType=" + crashType + ", exceptionName=" + exceptionName
                + ", crashProcessName=" + crashProcessName + ", crashThreadName=" + crashThreadName
                + ", crashTime=" + crashTime + ", crashStacks=" + crashStacks + "}";
    }
}
