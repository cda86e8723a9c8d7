/*
 * Bundles sixteen setup values in one object: a StGslbConfig, several flags, strings and ints, an
 * optional StHttpDnsConfig, three optional StBannerConfig values and hostBanType. Callers either
 * pass all sixteen values to the long constructor or rebuild a copy from a Parcel, whose read
 * order mirrors writeToParcel field by field. equals and hashCode both cover all sixteen fields
 * and defer to each nested config's own equals and hashCode, so two setups match only when every
 * nested config matches too.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class StNovaSetupConfig implements Parcelable {
    public StGslbConfig gslbConf;
    public boolean ipv6First;
    public boolean closeGslb;
    public String dir;
    public String procName;
    public int appid;
    public String ua;
    public int os;
    public String clientVersion;
    public String titanId;
    public boolean gslbUseBackUpHost;
    /**
     * The four nullable configs may be absent; equals, hashCode, toString and both Parcel methods
     * each handle null for them.
     */
    @Nullable
    public StHttpDnsConfig stHttpDnsConfig;
    @Nullable
    public StBannerConfig ipBannerConfig;
    @Nullable
    public StBannerConfig portBannerConfig;
    @Nullable
    public StBannerConfig hostBannerConfig;
    public int hostBanType;

    /**
     * Stores every argument as given, without copying or checking, so nested configs stay shared
     * with the caller.
     */
    public StNovaSetupConfig(StGslbConfig gslbConf, boolean ipv6First, boolean closeGslb,
                             String dir, String procName, int appid, String ua, int os,
                             String clientVersion, String titanId, boolean gslbUseBackUpHost,
                             @Nullable StHttpDnsConfig stHttpDnsConfig,
                             @Nullable StBannerConfig ipBannerConfig,
                             @Nullable StBannerConfig portBannerConfig,
                             @Nullable StBannerConfig hostBannerConfig,
                             int hostBanType) {
        this.gslbConf = gslbConf;
        this.ipv6First = ipv6First;
        this.closeGslb = closeGslb;
        this.dir = dir;
        this.procName = procName;
        this.appid = appid;
        this.ua = ua;
        this.os = os;
        this.clientVersion = clientVersion;
        this.titanId = titanId;
        this.gslbUseBackUpHost = gslbUseBackUpHost;
        this.stHttpDnsConfig = stHttpDnsConfig;
        this.ipBannerConfig = ipBannerConfig;
        this.portBannerConfig = portBannerConfig;
        this.hostBannerConfig = hostBannerConfig;
        this.hostBanType = hostBanType;
    }

    /**
     * Primitive fields are checked first, so a mismatch there returns before any string or nested
     * comparison; nested configs use their own equals, so a StHttpDnsConfig mismatch also covers
     * its ttlInfo fg and bg.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        StNovaSetupConfig that = (StNovaSetupConfig) o;

        if (closeGslb != that.closeGslb)
            return false;
        if (appid != that.appid)
            return false;
        if (os != that.os)
            return false;

        if (ipv6First != that.ipv6First)
            return false;

        if (gslbUseBackUpHost != that.gslbUseBackUpHost)
            return false;

        if (gslbConf != null ? !gslbConf.equals(that.gslbConf) : that.gslbConf != null)
            return false;
        if (dir != null ? !dir.equals(that.dir) : that.dir != null)
            return false;
        if (procName != null ? !procName.equals(that.procName) : that.procName != null)
            return false;
        if (ua != null ? !ua.equals(that.ua) : that.ua != null)
            return false;
        if (clientVersion != null ? !clientVersion.equals(that.clientVersion) : that.clientVersion != null)
            return false;
        if (titanId != null ? !titanId.equals(that.titanId) : that.titanId != null)
            return false;
        if (ipBannerConfig != null ? !ipBannerConfig.equals(that.ipBannerConfig) : that.ipBannerConfig != null)
            return false;
        if (portBannerConfig != null ? !portBannerConfig.equals(that.portBannerConfig) : that.portBannerConfig != null)
            return false;

        if (hostBannerConfig != null ? !hostBannerConfig.equals(that.hostBannerConfig) : that.hostBannerConfig != null)
            return false;

        if (hostBanType != that.hostBanType)
            return false;
        // stHttpDnsConfig is compared last, and two null values count as equal.
        return stHttpDnsConfig != null ? stHttpDnsConfig.equals(that.stHttpDnsConfig) : that.stHttpDnsConfig == null;
    }

    /**
     * Folds the sixteen fields in declaration order with the multiply-by-31 step, booleans as 1 or
     * 0, and int overflow simply wraps. Example: with every field null, false or zero except
     * hostBanType = 3, each earlier step is 31*0+0, so the result is 3.
     */
    @Override
    public int hashCode() {
        int result = gslbConf != null ? gslbConf.hashCode() : 0;
        result = 31 * result + (ipv6First ? 1 : 0);
        result = 31 * result + (closeGslb ? 1 : 0);
        result = 31 * result + (dir != null ? dir.hashCode() : 0);
        result = 31 * result + (procName != null ? procName.hashCode() : 0);
        result = 31 * result + appid;
        result = 31 * result + (ua != null ? ua.hashCode() : 0);
        result = 31 * result + os;
        result = 31 * result + (clientVersion != null ? clientVersion.hashCode() : 0);
        result = 31 * result + (titanId != null ? titanId.hashCode() : 0);
        result = 31 * result + (gslbUseBackUpHost ? 1 : 0);
        // StHttpDnsConfig.hashCode leaves out ttlInfo, which still agrees with equals because it
        // uses only fields that equals also checks.
        result = 31 * result + (stHttpDnsConfig != null ? stHttpDnsConfig.hashCode() : 0);
        result = 31 * result + (ipBannerConfig != null ? ipBannerConfig.hashCode() : 0);
        result = 31 * result + (portBannerConfig != null ? portBannerConfig.hashCode() : 0);
        result = 31 * result + (hostBannerConfig != null ? hostBannerConfig.hashCode() : 0);
        result = 31 * result + hostBanType;
        return result;
    }

    /**
     * Nested configs print through their own toString, and StHttpDnsConfig's leaves out its
     * ttlInfo.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StNovaSetupConfig{");
        sb.append("gslbConf=").append(gslbConf);
        sb.append(", ipv6First=").append(ipv6First);
        sb.append(", closeGslb=").append(closeGslb);
        sb.append(", dir='").append(dir).append('\'');
        sb.append(", procName='").append(procName).append('\'');
        sb.append(", appid=").append(appid);
        sb.append(", ua='").append(ua).append('\'');
        sb.append(", os=").append(os);
        sb.append(", clientVersion='").append(clientVersion).append('\'');
        sb.append(", titanId='").append(titanId).append('\'');
        sb.append(", gslbUseBackUpHost=").append(gslbUseBackUpHost);
        sb.append(", stHttpDnsConfig=").append(stHttpDnsConfig);
        sb.append(", ipBannerConfig=").append(ipBannerConfig);
        sb.append(", portBannerConfig=").append(portBannerConfig);
        sb.append(", hostBannerConfig=").append(hostBannerConfig);
        sb.append(", hostBanType=").append(hostBanType);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * This write order is the Parcel format and must match the Parcel constructor step for step; a
     * field added, dropped or moved on one side only shifts every later read onto the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.gslbConf, flags);

        // Booleans go out as one byte each, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.ipv6First ? 1 : 0));
        dest.writeByte((byte) (this.closeGslb ? 1 : 0));
        dest.writeString(this.dir);
        dest.writeString(this.procName);
        dest.writeInt(this.appid);
        dest.writeString(this.ua);
        dest.writeInt(this.os);
        dest.writeString(this.clientVersion);
        dest.writeString(this.titanId);
        dest.writeByte(this.gslbUseBackUpHost ? (byte) 1 : (byte) 0);
        // Each nested config is written with a null marker when absent, and the caller's flags are
        // passed down to it.
        dest.writeParcelable(this.stHttpDnsConfig, flags);
        dest.writeParcelable(this.ipBannerConfig, flags);
        dest.writeParcelable(this.portBannerConfig, flags);
        dest.writeParcelable(this.hostBannerConfig, flags);
        dest.writeInt(this.hostBanType);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild StNovaSetupConfig objects
     * and arrays from a Parcel.
     */
    public static final Creator<StNovaSetupConfig> CREATOR =
        new Creator<StNovaSetupConfig>() {
            @Override
            public StNovaSetupConfig createFromParcel(Parcel source) {
                return new StNovaSetupConfig(source);
            }

            @Override
            public StNovaSetupConfig[] newArray(int size) {
                return new StNovaSetupConfig[size];
            }
        };

    /**
     * Reads back the sixteen values in exactly the order writeToParcel wrote them.
     */
    public StNovaSetupConfig(Parcel in) {
        // Each nested Parcelable is read with its own class's loader so that its CREATOR can be
        // found; a null written earlier comes back as null.
        this.gslbConf = in.readParcelable(StGslbConfig.class.getClassLoader());
        this.ipv6First = in.readByte() != 0;
        this.closeGslb = in.readByte() != 0;
        this.dir = in.readString();
        this.procName = in.readString();
        this.appid = in.readInt();
        this.ua = in.readString();
        this.os = in.readInt();
        this.clientVersion = in.readString();
        this.titanId = in.readString();
        this.gslbUseBackUpHost = in.readByte() != 0;
        this.stHttpDnsConfig = in.readParcelable(StHttpDnsConfig.class
            .getClassLoader());
        this.ipBannerConfig = in.readParcelable(StBannerConfig.class.getClassLoader());
        this.portBannerConfig = in.readParcelable(StBannerConfig.class.getClassLoader());
        this.hostBannerConfig = in.readParcelable(StBannerConfig.class.getClassLoader());
        // hostBanType is the last value written, so it must stay the last one read.
        this.hostBanType = in.readInt();
    }
}
