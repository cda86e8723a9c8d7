/*
 * Holds network setup values and carries them across processes as a Parcelable. Three boolean
 * settings are kept as the ints 1 or 0, so they are written with writeInt and compared and hashed
 * as numbers; getters turn them back into booleans. Two constructors build the object from caller
 * values, and the Parcel constructor rebuilds it through CREATOR. writeToParcel must write fields
 * in exactly the order that constructor reads them. equals and hashCode cover all nine fields and
 * compare arrays by content, and checkIsNull reports whether required parts are missing.
 */
package com.valdanor.basiccomponent.titan.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.jni.DataStructure.HostNetConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHeartbeatConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StNovaSetupConfig;

import java.util.Arrays;
import java.util.HashMap;

public class TitanNetworkConfig implements Parcelable
{
    public HostNetConfig[] hostNetConfigs;
    public StNovaSetupConfig stNovaSetupConfig;
    public String[] longLinkEnableHosts;
    private int useNewProto;
    private int useNewLongLinkStrategy;
    private int appId;
    private int forceIpv6;
    public String multicastHttpSyncUrl;
    /**
     * Starts as an empty map, so it stays non-null when the first constructor receives null; the
     * Parcel constructor replaces it with the map it reads.
     */
    public HashMap<Integer, StHeartbeatConfig> heartbeatIntervaleMaps = new HashMap<>();

    public TitanNetworkConfig(@Nullable HostNetConfig[] hostNetConfigs, @Nullable StNovaSetupConfig stNovaSetupConfig, @Nullable String[] longLinkEnableHosts, boolean useNewProto, boolean useNewLongLinkStrategy, String multicastHttpSyncUrl, int appId, boolean forceIpv6, @Nullable HashMap<Integer, StHeartbeatConfig> heartbeatIntervaleMaps)
    {
        this.hostNetConfigs = hostNetConfigs;
        this.stNovaSetupConfig = stNovaSetupConfig;
        this.longLinkEnableHosts = longLinkEnableHosts;
        // Booleans are stored as 1 or 0. isUseNewProto tests for non-zero, while getForceIpv6
        // tests for exactly 1.
        this.useNewProto = useNewProto ? 1 : 0;
        this.useNewLongLinkStrategy = useNewLongLinkStrategy ? 1 : 0;
        this.appId = appId;
        this.forceIpv6 = forceIpv6 ? 1 : 0;
        this.multicastHttpSyncUrl = multicastHttpSyncUrl;
        // A null argument keeps the empty default instead of storing null. A non-null map is kept
        // by reference, so later changes the caller makes to it show up here.
        if (heartbeatIntervaleMaps != null) {
            this.heartbeatIntervaleMaps = heartbeatIntervaleMaps;
        }
    }

    public boolean checkIsNull() {
        // Returns true when any required part is missing: no setup config, a null or empty host
        // config array, or no sync URL. For example, with one host config and a setup config but a
        // null URL, the result is true. longLinkEnableHosts and the heartbeat map are not checked.
        if (stNovaSetupConfig == null || hostNetConfigs == null || hostNetConfigs.length <= 0 || multicastHttpSyncUrl == null) {
            return true;
        }

        return false;
    }

    /**
     * 默认使用新proto，不启用新长链策略，不强制IPv6
     * @param heartbeatIntervalConfig 为null时心跳间隔配置保持为空
     */
    public TitanNetworkConfig(@Nullable HostNetConfig[] hostNetConfigs, @Nullable StNovaSetupConfig stNovaSetupConfig, @Nullable String[] longLinkEnableHosts, @Nullable String multicastHttpSyncUrl, int appId, @Nullable HeartBeatConfig heartbeatIntervalConfig)
    {
        this.hostNetConfigs = hostNetConfigs;
        this.stNovaSetupConfig = stNovaSetupConfig;
        this.longLinkEnableHosts = longLinkEnableHosts;
        this.useNewProto = 1;
        this.useNewLongLinkStrategy = 0;
        this.appId = appId;
        this.forceIpv6 = 0;
        this.multicastHttpSyncUrl = multicastHttpSyncUrl;
        if (heartbeatIntervalConfig != null && heartbeatIntervaleMaps != null) {
            // The supplied config's map is stored by reference, not copied.
            this.heartbeatIntervaleMaps = heartbeatIntervalConfig.heartbeatIntervaleMaps;
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals a plain TitanNetworkConfig.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TitanNetworkConfig that = (TitanNetworkConfig) o;

        if (useNewProto != that.useNewProto) {
            return false;
        }
        if (useNewLongLinkStrategy != that.useNewLongLinkStrategy) {
            return false;
        }
        if (appId != that.appId) {
            return false;
        }
        if (forceIpv6 != that.forceIpv6) {
            return false;
        }
        // Arrays.equals compares elements with their own equals and treats two null arrays as
        // equal.
        if (!Arrays.equals(hostNetConfigs, that.hostNetConfigs)) {
            return false;
        }
        if (stNovaSetupConfig != null ? !stNovaSetupConfig.equals(that.stNovaSetupConfig) : that.stNovaSetupConfig != null) {
            return false;
        }
        if (!Arrays.equals(longLinkEnableHosts, that.longLinkEnableHosts)) {
            return false;
        }
        if (multicastHttpSyncUrl != null ? !multicastHttpSyncUrl.equals(that.multicastHttpSyncUrl) : that.multicastHttpSyncUrl != null) {
            return false;
        }
        return heartbeatIntervaleMaps != null ? heartbeatIntervaleMaps.equals(that.heartbeatIntervaleMaps) : that.heartbeatIntervaleMaps == null;
    }

    public int getAppId()
    {
        return appId;
    }

    public boolean getForceIpv6() {
        // True only for exactly 1. The constructors store 1 or 0, but the Parcel constructor
        // stores whatever int was written.
        return forceIpv6 == 1;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same nine fields that equals compares, with arrays hashed by content, so
        // equal objects get equal hashes.
        int result = Arrays.hashCode(hostNetConfigs);
        result = 31 * result + (stNovaSetupConfig != null ? stNovaSetupConfig.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(longLinkEnableHosts);
        result = 31 * result + useNewProto;
        result = 31 * result + useNewLongLinkStrategy;
        result = 31 * result + appId;
        result = 31 * result + forceIpv6;
        result = 31 * result + (multicastHttpSyncUrl != null? multicastHttpSyncUrl.hashCode() : 0);
        result = 31 * result + (heartbeatIntervaleMaps != null? heartbeatIntervaleMaps.hashCode() : 0);
        return result;
    }

    public boolean isUseNewLongLinkStrategy() {
        return useNewLongLinkStrategy != 0;
    }

    public boolean isUseNewProto() {
        return useNewProto != 0;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Arrays are wrapped with Arrays.asList so their elements print through their own toString
        // instead of as the array's identity string.
        sb.append("TitanNetworkConfig{").append("hostNetConfigs=" + (hostNetConfigs == null ? "null" : Arrays.asList(hostNetConfigs).toString()))
                .append(", stNovaSetupConfig=").append(stNovaSetupConfig)
                .append(", longLinkEnableHosts=")
                .append((longLinkEnableHosts == null ? "null" : Arrays.asList(longLinkEnableHosts).toString()))
                .append(", useNewProto=").append(useNewProto)
                .append(", useNewLongLinkStrategy=").append(useNewLongLinkStrategy)
                .append(", appId=").append(appId)
                .append(", forceIpv6=").append(forceIpv6)
                .append(", multicastHttpSyncUrl='").append(multicastHttpSyncUrl).append('\'')
                .append(", heartbeatIntervaleMaps=").append(heartbeatIntervaleMaps)
                .append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        // written as a typed array to match createTypedArray in the Parcel constructor
        dest.writeTypedArray(this.hostNetConfigs, flags);
        // writeParcelable records the class name, so the reading side needs a loader that can find
        // StNovaSetupConfig.
        dest.writeParcelable(this.stNovaSetupConfig, flags);
        dest.writeStringArray(this.longLinkEnableHosts);
        dest.writeString(this.multicastHttpSyncUrl);
        // The flags are written as their stored ints, so the receiver gets the exact values, not
        // booleans.
        dest.writeInt(this.useNewProto);
        dest.writeInt(this.useNewLongLinkStrategy);
        dest.writeInt(this.appId);
        dest.writeInt(this.forceIpv6);
        // This map is read back with readHashMap, which uses StHeartbeatConfig's loader to rebuild
        // the values.
        dest.writeMap(this.heartbeatIntervaleMaps);
    }

    public static final Creator<TitanNetworkConfig> CREATOR =
            new Creator<TitanNetworkConfig>()
            {
                @Override
                public TitanNetworkConfig createFromParcel(Parcel source)
                {
                    return new TitanNetworkConfig(source);
                }

                @Override
                public TitanNetworkConfig[] newArray(int size)
                {
                    return new TitanNetworkConfig[size];
                }
            };

    public TitanNetworkConfig(@NonNull Parcel source)
    {
        // Reads must mirror writeToParcel exactly: typed array, parcelable, string array, string,
        // four ints, then the map. Any shift in that order misreads every later field.
        hostNetConfigs = source.createTypedArray(HostNetConfig.CREATOR);
        stNovaSetupConfig = source.readParcelable(StNovaSetupConfig.class.getClassLoader());
        longLinkEnableHosts = source.createStringArray();
        multicastHttpSyncUrl = source.readString();
        useNewProto = source.readInt();
        useNewLongLinkStrategy = source.readInt();
        appId = source.readInt();
        forceIpv6 = source.readInt();
        // Replaces the empty initial map with the map read from the parcel.
        heartbeatIntervaleMaps = source.readHashMap(StHeartbeatConfig.class.getClassLoader());
    }

}
