/*
 * Describes one playable representation of a stream: codec, size, frame rate, bitrates, quality
 * labels, URL with backups, SPS/PPS, and selection flags, read from JSON by the names shown. The
 * fields without annotations (host type, IP family, original URL, IP address and HTTP-DNS result)
 * can still be set through setters. isLegal is the only check on the data, and toString prints
 * most of it for logs.
 */
package com.valdanor.pdd_av_fundation.pddplayer.protocol.las;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class LasRepresentation {


    private int hostType;

    private int ipFamily;

    @SerializedName("codec")
    private String codec;

    /**
     * Booleans and ints here stay false or 0 when their key is missing from the JSON.
     */
    @SerializedName("defaultSelected")
    private boolean defaultSelected;

    @SerializedName("disabledFromAdaptive")
    private boolean disabledFromAdaptive;

    @SerializedName("frameRate")
    private int frameRate;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("hidden")
    private boolean hidden;

    @SerializedName("host")
    private String host;

    /**
     * Numeric id of the representation.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("maxBitrate")
    private int maxBitrate;

    @SerializedName("avgBitrate")
    private int avgBitrate;

    @SerializedName("qualityType")
    private String qualityType;

    @SerializedName("qualityTypeName")
    private String qualityTypeName;

    @SerializedName("url")
    private String url;

    /**
     * Element type is left open, so whatever the JSON holds is kept as is; toString prints the
     * list's own text.
     */
    @SerializedName("backupUrl")
    private List<?> backupUrl;

    /**
     * Not printed by toString.
     */
    @SerializedName("spsPps")
    private String spsPps;

    // 原始播放 url
    private String originUrl;

    /**
     * Set only through setIpAddr and printed by toString.
     */
    private String ipAddr;

    // Http-Dns 结果
    private int mHttpDNSResp;

    public int getAvgBitrate() {
        return avgBitrate;
    }

    public List<?> getBackupUrl() {
        return backupUrl;
    }

    public String getCodec() {
        return codec;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getHeight() {
        return height;
    }

    public String getHost() {
        return host;
    }

    public int getHostType() {
        return hostType;
    }

    /**
     * Its setter is spelled setHttpDnsResp, with different casing.
     */
    public int getHttpDNSResp() {
        return mHttpDNSResp;
    }

    public int getId() {
        return id;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public int getIpFamily() {
        return ipFamily;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getQualityType() {
        return qualityType;
    }

    public String getQualityTypeName() {
        return qualityTypeName;
    }

    public String getSpsPps() {
        return spsPps;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public boolean isDisabledFromAdaptive() {
        return disabledFromAdaptive;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Needs both a positive maxBitrate and a non-empty url: maxBitrate 0 with any url gives false,
     * as does 2000 with an empty url. Codec, size and backup URLs are not checked.
     */
    public boolean isLegal() {
        return maxBitrate > 0 && !TextUtils.isEmpty(url);
    }

    public void setAvgBitrate(int avgBitrate) {
        this.avgBitrate = avgBitrate;
    }

    public void setBackupUrl(List<?> backupUrl) {
        this.backupUrl = backupUrl;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public void setDisabledFromAdaptive(boolean disabledFromAdaptive) {
        this.disabledFromAdaptive = disabledFromAdaptive;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setHostType(int hostType) {
        this.hostType = hostType;
    }

    /**
     * Stores the value that getHttpDNSResp returns.
     */
    public void setHttpDnsResp(int httpDNSResp) {
        this.mHttpDNSResp = httpDNSResp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public void setIpFamily(int ipFamily) {
        this.ipFamily = ipFamily;
    }

    public void setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    /**
     * Stored apart from url, so setting one leaves the other unchanged.
     */
    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setQualityType(String qualityType) {
        this.qualityType = qualityType;
    }

    public void setQualityTypeName(String qualityTypeName) {
        this.qualityTypeName = qualityTypeName;
    }

    public void setSpsPps(String spsPps) {
        this.spsPps = spsPps;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Leaves out spsPps, originUrl, ipFamily and the HTTP-DNS result; strings are shown
        // quoted, and null prints as null.
        return "LasRepresentation{" +
                "codec='" + codec + '\'' +
                ", defaultSelected=" + defaultSelected +
                ", disabledFromAdaptive=" + disabledFromAdaptive +
                ", frameRate=" + frameRate +
                ", width=" + width +
                ", height=" + height +
                ", hidden=" + hidden +
                ", host='" + host + '\'' +
                ", id=" + id +
                ", maxBitrate=" + maxBitrate +
                ", avgBitrate=" + avgBitrate +
                ", qualityType='" + qualityType + '\'' +
                ", qualityTypeName='" + qualityTypeName + '\'' +
                ", url='" + url + '\'' +
                ", backupUrl=" + backupUrl +
                ", ipAddr='" + ipAddr + '\'' +
                ", hostType=" + hostType +
                '}';
    }
}
