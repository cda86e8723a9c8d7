/*
 * Describes how one host is reached: its type, current and original name, backup and debug address
 * lists with matching port arrays, and connection flags. Instances can be built directly or
 * rebuilt from an Android Parcel, and writeToParcel and the Parcel constructor must keep the same
 * field order so a config survives being passed between processes. equals and hashCode cover every
 * field, with arrays compared by content, so two separately built configs with the same values
 * match as map keys or set members.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Arrays;

@Keep
public class HostNetConfig implements Parcelable {

    public int type;
    public String host;
    public String originHost; // 原始的host, 如果是redirect过来的,会保留 原始的host. 若非redirect, 则与 host 相同即可.

    // 下面两个最好成对出现
    public String[] backupIps;
    public int[] ports;

    // 调试阶段使用的ip
    public String[] debugIps;
    public int[] debugPorts; // 最好是成对出现

    /**
     * 是否预连接
     */
    public boolean preConnect;
    public boolean isTmpLink;
    public boolean noopSysalarm;

    /**
     * Short form for a host that was not redirected: originHost is set equal to host and
     * noopSysalarm starts false.
     */
    public HostNetConfig(int type, String host, String[] backupIps, int[] ports, String[] debugIps, int[] debugPorts, boolean preConnect, boolean isTmpLink) {
        this.type = type;
        this.host = host;
        this.originHost = host;
        this.backupIps = backupIps;
        this.ports = ports;
        this.debugIps = debugIps;
        this.debugPorts = debugPorts;
        this.preConnect = preConnect;
        this.isTmpLink = isTmpLink;
        this.noopSysalarm = false;
    }

    /**
     * Full form, needed when the original host must differ from host, for example after a
     * redirect, or when noopSysalarm must be set.
     */
    public HostNetConfig(int type, String host, String originHost, String[] backupIps, int[] ports, String[] debugIps, int[] debugPorts, boolean preConnect, boolean isTmpLink, boolean noopSysalarm) {
        this.type = type;
        this.host = host;
        this.originHost = originHost;
        this.backupIps = backupIps;
        this.ports = ports;
        this.debugIps = debugIps;
        this.debugPorts = debugPorts;
        this.preConnect = preConnect;
        this.isTmpLink = isTmpLink;
        this.noopSysalarm = noopSysalarm;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass() rather than instanceof means a subclass instance never equals a plain
        // HostNetConfig, which keeps equality symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        HostNetConfig that = (HostNetConfig) o;

        if (type != that.type) return false;
        if (preConnect != that.preConnect) return false;
        if (isTmpLink != that.isTmpLink) return false;
        if (noopSysalarm != that.noopSysalarm) return false;
        if (host != null ? !host.equals(that.host) : that.host != null) return false;
        if (originHost != null ? !originHost.equals(that.originHost) : that.originHost != null)
            return false;
        // Arrays.equals compares contents and treats two null arrays as equal, so {"a"} and a
        // separately built {"a"} match.
        if (!Arrays.equals(backupIps, that.backupIps)) return false;
        if (!Arrays.equals(ports, that.ports)) return false;
        if (!Arrays.equals(debugIps, that.debugIps)) return false;
        return Arrays.equals(debugPorts, that.debugPorts);
    }

    @Override
    public int hashCode() {
        // Mixes every field that equals checks with the usual 31 multiplier, so equal configs give
        // equal hashes; each boolean adds 1 or 0.
        int result = type;
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (originHost != null ? originHost.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(backupIps);
        result = 31 * result + Arrays.hashCode(ports);
        result = 31 * result + Arrays.hashCode(debugIps);
        result = 31 * result + Arrays.hashCode(debugPorts);
        result = 31 * result + (preConnect ? 1 : 0);
        result = 31 * result + (isTmpLink ? 1 : 0);
        result = 31 * result + (noopSysalarm ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HostNetConfig{" +
                "type=" + type +
                ", host='" + host + '\'' +
                ", originHost='" + originHost + '\'' +
                ", backupIps=" + Arrays.toString(backupIps) +
                ", ports=" + Arrays.toString(ports) +
                ", debugIps=" + Arrays.toString(debugIps) +
                ", debugPorts=" + Arrays.toString(debugPorts) +
                ", preConnect=" + preConnect +
                ", isTmpLink=" + isTmpLink +
                ", noopSysalarm=" + noopSysalarm +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later read onto the wrong value.
     */
    public HostNetConfig(Parcel in) {
        type = in.readInt();
        host = in.readString();
        originHost = in.readString();
        backupIps = in.createStringArray();
        ports = in.createIntArray();
        debugIps = in.createStringArray();
        debugPorts = in.createIntArray();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        preConnect = in.readByte() != 0;
        isTmpLink = in.readByte() != 0;
        noopSysalarm = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(host);
        dest.writeString(originHost);
        dest.writeStringArray(backupIps);
        dest.writeIntArray(ports);
        dest.writeStringArray(debugIps);
        dest.writeIntArray(debugPorts);
        dest.writeByte((byte) (preConnect ? 1 : 0));
        dest.writeByte((byte) (isTmpLink ? 1 : 0));
        dest.writeByte((byte) (noopSysalarm ? 1 : 0));
    }

    /**
     * Required by Parcelable so Android can rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<HostNetConfig> CREATOR = new Creator<HostNetConfig>() {
        @Override
        public HostNetConfig createFromParcel(Parcel in) {
            return new HostNetConfig(in);
        }

        @Override
        public HostNetConfig[] newArray(int size) {
            return new HostNetConfig[size];
        }
    };
}
