/*
 * Holds one domain's event-upload settings: gzip and https flags, in-memory cache size, bulk byte
 * limit, per-priority and overall flush intervals, a deprecation flag, a redirect address and an
 * encryption level. It can cross process boundaries as a Parcelable. The Parcel constructor and
 * writeToParcel must keep the same field order. customFlushIntervalControl is never written to the
 * parcel, so a copy rebuilt from a parcel has it null. Per-priority intervals come from a Bundle
 * keyed by the priority's decimal string, falling back to a fixed default.
 */
package com.valdanor.pinduoduo.event.config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.valdanor.pinduoduo.event.annotation.PriorityDef;

@Keep
public class EventDomainConfig implements Parcelable {
    /**
     * Parcelable lookup point used by Android to rebuild instances and arrays of this type from a
     * Parcel.
     */
    public static final Creator<EventDomainConfig> CREATOR = new Creator<EventDomainConfig>() {
        @Override
        public EventDomainConfig createFromParcel(Parcel source) {
            return new EventDomainConfig(source);
        }

        @Override
        public EventDomainConfig[] newArray(int size) {
            return new EventDomainConfig[size];
        }
    };


    /**
     * Allowed values for encryptLevel. setEncryptLevel accepts any int, so nothing here enforces
     * that only these three are stored.
     */
    public static final int ENCRYPT_NONE = 0; // 不加密
    public static final int ENCRYPT_WITH_DEGRADE = 1; // 优先使用加密，可降级为非加密数据
    public static final int ENCRYPT_ONLY = 2;   // 仅使用加密数据

    /**
     * Returned for every priority missing from the flushInterval bundle, and also when the bundle
     * is null.
     */
    private static final int DEFAULT_FLUSH_INTERVAL = 1000;
    private boolean gzipEnabled = false;                                        // 是否开启gzip压缩
    private boolean httpsEnabled = true;                                        // 是否强制https发送数据
    private int memCacheLimit = 300;                                            // 内存缓存中事件的最大数量（单个域名）
    private int flushBulkSize = 20480;                                          // 单次发送数据的最大字节数
    /**
     * Keys are String.valueOf(priority) and values are int milliseconds. A null bundle makes every
     * priority use the default.
     */
    private Bundle flushInterval;                                               // 各个优先级事件数据的发送间隔时间（单位毫秒）
    private int maxFlushInterval = 30000;                                       // 所有优先级事件数据的整体发送时间（单位毫秒）
    private boolean isDeprecated;
    private String redirectUrl;                                                 // 用于重定向接收到的事件到其他地址
    private FlushIntervalControl customFlushIntervalControl;                    // 需要自定义的flush interval时，设置此参数
    private int encryptLevel = ENCRYPT_NONE;                                         // 是否加密数据

    public EventDomainConfig() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with booleans as single bytes.
     * Adding, removing or reordering a field on one side only misaligns every later read.
     * customFlushIntervalControl is not read and stays null.
     */
    public EventDomainConfig(Parcel in) {
        this.gzipEnabled = in.readByte() != 0;
        this.httpsEnabled = in.readByte() != 0;
        this.memCacheLimit = in.readInt();
        this.flushBulkSize = in.readInt();
        this.flushInterval = in.readBundle();
        this.maxFlushInterval = in.readInt();
        this.isDeprecated = in.readByte() != 0;
        this.redirectUrl = in.readString();
        this.encryptLevel = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as byte 1 or 0, and the constructor maps any non-zero byte back
        // to true.
        dest.writeByte(this.gzipEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.httpsEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.memCacheLimit);
        dest.writeInt(this.flushBulkSize);
        dest.writeBundle(this.flushInterval);
        dest.writeInt(this.maxFlushInterval);
        dest.writeByte(this.isDeprecated ? (byte) 1 : (byte) 0);
        dest.writeString(this.redirectUrl);
        dest.writeInt(this.encryptLevel);
    }

    public FlushIntervalControl getCustomFlushIntervalControl() {
        return customFlushIntervalControl;
    }

    /**
     * The priority argument is ignored, so every priority gets the same 1000 ms.
     */
    public int getDefaultFlushInterval(@PriorityDef int priority) {
        return DEFAULT_FLUSH_INTERVAL;
    }

    public int getEncryptLevel() {
        return encryptLevel;
    }

    public int getFlushBulkSize() {
        return flushBulkSize;
    }

    /**
     * With a bundle of {"2": 5000}, priority 2 gives 5000, while priority 1 misses the key and
     * falls to getDefaultFlushInterval, giving 1000.
     */
    public int getFlushInterval(@PriorityDef int priority) {
        if (flushInterval != null && flushInterval.containsKey(String.valueOf(priority))) {
            return flushInterval.getInt(String.valueOf(priority));
        }
        return getDefaultFlushInterval(priority);
    }

    public int getMaxFlushInterval() {
        return maxFlushInterval;
    }

    public int getMemCacheLimit() {
        return memCacheLimit;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public boolean isDeprecated() {
        return isDeprecated;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    public boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    public void setCustomFlushIntervalControl(FlushIntervalControl customFlushIntervalControl) {
        this.customFlushIntervalControl = customFlushIntervalControl;
    }

    public void setDeprecated(boolean deprecated) {
        isDeprecated = deprecated;
    }

    public void setEncryptLevel(int encryptLevel) {
        this.encryptLevel = encryptLevel;
    }

    public void setFlushBulkSize(int flushBulkSize) {
        this.flushBulkSize = flushBulkSize;
    }

    public void setFlushInterval(Bundle flushInterval) {
        this.flushInterval = flushInterval;
    }

    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    public void setMaxFlushInterval(int maxFlushInterval) {
        this.maxFlushInterval = maxFlushInterval;
    }

    public void setMemCacheLimit(int memCacheLimit) {
        this.memCacheLimit = memCacheLimit;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @Override
    public String toString() {
        return "EventDomainConfig{" +
                "gzipEnabled=" + gzipEnabled +
                ", httpsEnabled=" + httpsEnabled +
                ", memCacheLimit=" + memCacheLimit +
                ", flushBulkSize=" + flushBulkSize +
                ", flushInterval=" + flushInterval +
                ", maxFlushInterval=" + maxFlushInterval +
                ", isDeprecated=" + isDeprecated +
                ", redirectUrl='" + redirectUrl + '\'' +
                '}';
    }


    /**
     * Hook stored by setCustomFlushIntervalControl and returned by its getter. This class never
     * calls resolve itself.
     */
    public interface FlushIntervalControl {
        int resolve(int priority, int interval);
    }
}
