/*
 * Describes the current process (name, version, device id, device model, process type, flags,
 * priority and timestamp) and carries it across Parcel boundaries. create gathers the values from
 * the shared core config, the device cache and the process name. The Parcel constructor and
 * writeToParcel must keep the same field order, or a written object will not read back correctly.
 */
package com.valdanor.pinduoduo.process.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdanor.pinduoduo.papm.bridge.PddAppBridge;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.pinduoduo.crash.callback.DeviceInfoProvider;
import com.valdanor.pinduoduo.crash.info.DeviceInfoCache;
import com.valdanor.pinduoduo.papm.util.CommonUtil;
import com.valdanor.pinduoduo.crash.plugin.CrashPluginHelper;

import java.util.Objects;

public class ProcessInfo implements Parcelable {

    public String name;

    public String version;

    public String uuid;

    public String buildId;

    public String processType;

    public int flags;

    public int priority;

    public long timestamp;

    public ProcessInfo(String name, String version, String uuid, String buildId, String processType, boolean isEnable, int priority, long timestamp) {
        // flags stores isEnable as 1 or 0.
        this.flags = isEnable ? 1 : 0;
        this.priority = priority;
        this.timestamp = timestamp;

        this.name = name;
        this.version = version;
        this.uuid = uuid;
        this.buildId = buildId;
        this.processType = processType;
    }

    public static ProcessInfo create(String name, String version) {
        DeviceInfoProvider deviceInfoProvider = PapmCore.getInstance().config;
        PddAppBridge applicationBridge = CrashPluginHelper.getInstance().host;
        String processName = CommonUtil.getProcessName(PapmCore.getInstance().application);
        String processType = "main";
        String[] KEYS = new String[]{"ant", "titan", "support", "damon", "dexopt", "lifecycle"}; // the first keyword found in the process name is the process type
        // Keywords are tried in array order, not by where they appear in the name. For a process
        // named "com.app:titan_support", "titan" is checked before "support" and wins. A name that
        // contains no keyword keeps "main".
        for (String key : KEYS) {
            if (processName.contains(key)) {
                processType = key;
                break;
            }
        }

        String uuid = deviceInfoProvider.getDuoId();
        // The device model is stored in the buildId field.
        String buildId = DeviceInfoCache.getInstance().getDeviceModel();
        Objects.requireNonNull(applicationBridge);
        // create always marks the info as enabled, with priority 100 and timestamp 0.
        return new ProcessInfo(name, version, uuid, buildId, processType,
                true, 100, 0);
    }

    public ProcessInfo(Parcel in) {
        // Reads in exactly the order that writeToParcel writes: two ints, a long, then five
        // strings. Reordering either side shifts every later field.
        flags = in.readInt();
        priority = in.readInt();
        timestamp = in.readLong();
        name = in.readString();
        version = in.readString();
        uuid = in.readString();
        buildId = in.readString();
        processType = in.readString();
    }

    public static final Creator<ProcessInfo> CREATOR = new Creator<ProcessInfo>() {
        @Override
        public ProcessInfo createFromParcel(Parcel in) {
            return new ProcessInfo(in);
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // this.flags is needed because the parameter named flags hides the field.
        dest.writeInt(this.flags);
        dest.writeInt(this.priority);
        dest.writeLong(this.timestamp);
        dest.writeString(this.name);
        dest.writeString(this.version);
        dest.writeString(this.uuid);
        dest.writeString(this.buildId);
        dest.writeString(this.processType);
    }
}
