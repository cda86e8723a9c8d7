package com.valdanor.pinduoduo.anr;

import java.util.List;
import java.util.Map;

/**
 * One ANR as AnrUploader reads it from a trace and its side file: when and in which version it
 * happened, the state of the app and its threads, main thread first.
 */
public class AnrInfo {
    public String uniqueId;
    public String type;
    public long occurTime;
    public long liveTime;
    public String appVersion;
    public String version;
    public String internalNo;
    public boolean foreground;
    public String uid;
    public String logContent;
    /**
     * Index 0 is the main thread; code that sorts or filters this list has to keep it there.
     */
    public List<AnrThreadInfo> threads;
    public String reasonAndCpuUsage;
    public String pageLog;
    public String memoryInfo;
    public String dataStorageSize;
    public String allThreadNameAndPriority;
    public Map<String, String> extraData;
}
