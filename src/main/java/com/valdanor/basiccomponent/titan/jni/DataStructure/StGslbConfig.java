/*
 * Configures host address lookups: request headers, scheme, server host list, fallback IPs, how
 * many high-priority and fallback IPs to use, the request path, TTL data, three ban rules for IPs,
 * ports and hosts, a host ban type and an IPv6-first flag. The no-argument constructor fills in a
 * full default set, while the other two constructors take every value from their arguments or from
 * a Parcel. writeToParcel and the Parcel constructor share one field order so a config can move
 * between processes.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;

@Keep
public class StGslbConfig implements Parcelable {
    public HashMap<String, String> headers;
    public String scheme;
    public String[] hosts;

    // 保底ips
    @NonNull
    public String[] backupIps;

    /**
     * 高优列表ip个数
     */
    public int highIpCount;

    /**
     * 保底IP个数
     */
    public int backupIpCount;

    /**
     * 请求使用的uri
     */
    public String uri;

    /**
     * ttl信息
     */
    @Nullable
    public StNovaTTLInfo ttlInfo;

    /**
     * ip封禁配置
     */
    @Nullable
    public StBannerConfig ipBannerConfig;
    /**
     * port封禁配置
     */
    @Nullable
    public StBannerConfig portBannerConfig;
    /**
     * 封禁类型
     */
    public int hostBanType;
    /**
     * host封禁配置
     */
    @Nullable
    public StBannerConfig hostBannerConfig;

    /**
     * ipv6优先
     */
    public boolean isIpv6First;

    /**
     * Defaults: http scheme, five fixed host entries, no backup IPs, counts 4 and 1, path /d, and
     * set TTL and ban rules; isIpv6First stays false, the Java default.
     */
    public StGslbConfig() {
        this.headers = new HashMap<>();
        this.scheme = "http";
        this.hosts = new String[]{"203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5"};
        // An empty array rather than null keeps backupIps in line with its @NonNull annotation.
        this.backupIps = new String[0];
        this.highIpCount = 4;
        this.backupIpCount = 1;
        this.uri = "/d";
        this.ttlInfo = new StNovaTTLInfo(60, 600, 600);
        this.ipBannerConfig = new StBannerConfig(360, 720, 3, 10);
        this.portBannerConfig = new StBannerConfig(3600, 7200, 6, 10);
        this.hostBannerConfig = new StBannerConfig(600, 900, 10, 0);
        this.hostBanType = 2;
    }

    public StGslbConfig(HashMap<String, String> headers, String scheme, String[] hosts, String[] backupIps, int highIpCount, int backupIpCount, String uri, @Nullable StNovaTTLInfo ttlInfo, @Nullable StBannerConfig ipBannerConfig, @Nullable StBannerConfig portBannerConfig, @Nullable StBannerConfig hostBannerConfig, int hostBanType, boolean isIpv6First) {
        // Each of these defaults is overwritten below by its argument, so a null banner or TTL
        // argument leaves that field null rather than at its default; headers, scheme and hosts
        // get no default here.
        this.backupIps = new String[0];
        this.highIpCount = 4;
        this.backupIpCount = 1;
        this.uri = "/d";
        this.ttlInfo = new StNovaTTLInfo(60, 600, 600);
        this.ipBannerConfig = new StBannerConfig(360, 720, 3, 10);
        this.portBannerConfig = new StBannerConfig(3600, 7200, 6, 10);
        this.hostBannerConfig = new StBannerConfig(600, 900, 10, 0);
        this.hostBanType = 2;
        this.headers = headers;
        this.scheme = scheme;
        this.hosts = hosts;
        this.backupIps = backupIps;
        this.highIpCount = highIpCount;
        this.backupIpCount = backupIpCount;
        this.uri = uri;
        this.ttlInfo = ttlInfo;
        this.ipBannerConfig = ipBannerConfig;
        this.portBannerConfig = portBannerConfig;
        this.hostBannerConfig = hostBannerConfig;
        this.hostBanType = hostBanType;
        this.isIpv6First = isIpv6First;
    }

    @Override
    @NonNull
    public String toString() {
        return "StGslbConfig{" +
                "headers=" + headers +
                ", scheme='" + scheme + '\'' +
                ", hosts=" + Arrays.toString(hosts) +
                ", backupIps=" + Arrays.toString(backupIps) +
                ", highIpCount=" + highIpCount +
                ", backupIpCount=" + backupIpCount +
                ", uri='" + uri + '\'' +
                ", ttlInfo=" + ttlInfo +
                ", ipBannerConfig=" + ipBannerConfig +
                ", portBannerConfig=" + portBannerConfig +
                ", hostBannerConfig=" + hostBannerConfig +
                ", hostBanType=" + hostBanType +
                ", isIpv6First=" + isIpv6First +
                '}';
    }

    public StGslbConfig(Parcel in) {
        // As in the argument constructor, each default here is replaced by the value read from the
        // Parcel.
        this.backupIps = new String[0];
        this.highIpCount = 4;
        this.backupIpCount = 1;
        this.uri = "/d";
        this.ttlInfo = new StNovaTTLInfo(60, 600, 600);
        this.ipBannerConfig = new StBannerConfig(360, 720, 3, 10);
        this.portBannerConfig = new StBannerConfig(3600, 7200, 6, 10);
        this.hostBannerConfig = new StBannerConfig(600, 900, 10, 0);
        this.hostBanType = 2;
        // readHashMap rebuilds the map that writeMap stores first, so this must stay the first
        // read.
        headers = in.readHashMap(HashMap.class.getClassLoader());
        scheme = in.readString();
        hosts = in.createStringArray();
        backupIps = in.createStringArray();
        highIpCount = in.readInt();
        backupIpCount = in.readInt();
        uri = in.readString();
        // readParcelable returns null when null was written, so the nullable TTL and banner fields
        // come back as null; each nested object carries its own class name and fields.
        ttlInfo = in.readParcelable(StNovaTTLInfo.class.getClassLoader());
        ipBannerConfig = in.readParcelable(StBannerConfig.class.getClassLoader());
        portBannerConfig = in.readParcelable(StBannerConfig.class.getClassLoader());
        hostBannerConfig = in.readParcelable(StBannerConfig.class.getClassLoader());
        hostBanType = in.readInt();
        // Written as one byte, 1 for true, and read back as true for any nonzero byte.
        isIpv6First = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field for field: map, scheme, hosts, backup
     * IPs, two counts, path, TTL, three ban rules, ban type, then the flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(headers);
        dest.writeString(scheme);
        dest.writeStringArray(hosts);
        dest.writeStringArray(backupIps);
        dest.writeInt(highIpCount);
        dest.writeInt(backupIpCount);
        dest.writeString(uri);
        dest.writeParcelable(ttlInfo, 0);
        dest.writeParcelable(ipBannerConfig, flags);
        dest.writeParcelable(portBannerConfig, flags);
        dest.writeParcelable(hostBannerConfig, flags);
        dest.writeInt(hostBanType);
        dest.writeByte((byte) (isIpv6First ? 1 : 0));
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<StGslbConfig> CREATOR = new Creator<StGslbConfig>() {
        @Override
        public StGslbConfig createFromParcel(Parcel in) {
            return new StGslbConfig(in);
        }

        @Override
        public StGslbConfig[] newArray(int size) {
            return new StGslbConfig[size];
        }
    };
}
