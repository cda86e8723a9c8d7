/*
 * Request body that wraps one DdjbTraceInfo, a bag of device, app and push details, each held as a
 * boxed value or a String so that an unset one stays null. DdjbTraceInfo keeps a list of
 * ChannelInfo pairs of type and token. The @SerializedName annotations give Gson snake_case keys,
 * while uid, platform and model keep their field names. Each level's toString nests the next, so
 * printing the request prints every field.
 */
package com.valdanor.tormero.network.protocol.auth;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BindTokenReq {
    private DdjbTraceInfo ddjb_trace_info;

    public DdjbTraceInfo getDdjb_trace_info() {
        return ddjb_trace_info;
    }

    public void setDdjb_trace_info(DdjbTraceInfo ddjb_trace_info) {
        this.ddjb_trace_info = ddjb_trace_info;
    }

    @Override
    public String toString() {
        // Delegates to DdjbTraceInfo.toString, or prints null when no trace info is set.
        return "BindTokenReq{" +
                "ddjb_trace_info=" + ddjb_trace_info +
                '}';
    }

    /**
     * Static nested class, so it can be built and deserialized without a BindTokenReq instance.
     */
    public static class DdjbTraceInfo {

        @SerializedName("rom_version")
        private String romVersion;
        /**
         * Long, so a missing time is null rather than 0.
         */
        @SerializedName("record_time")
        private Long recordTime;
        /**
         * Holds whatever list setChannelInfos receives; the setter only assigns the reference, so
         * later changes to that list show up here.
         */
        @SerializedName("channel_infos")
        private List<ChannelInfo> channelInfos;
        @SerializedName("system_version")
        private String systemVersion;
        @SerializedName("device_id")
        private String deviceId;
        private Long uid;
        @SerializedName("android_id")
        private String androidId;
        private String platform;
        @SerializedName("app_type")
        private Integer appType;
        /**
         * Integer rather than boolean, so Gson writes a number and null stays possible; the same
         * holds for isPushEnabled and appType.
         */
        @SerializedName("float_window")
        private Integer floatWindow;
        @SerializedName("is_push_enabled")
        private Integer isPushEnabled;
        /**
         * device_model and model are separate fields with separate keys; setting one leaves the
         * other as it was.
         */
        @SerializedName("device_model")
        private String deviceModel;
        private String model;
        @SerializedName("app_version")
        private String appVersion;
        @SerializedName("install_id")
        private String installId;
        @SerializedName("pdd_id")
        private String pddId;

        public String getAndroidId() {
            return androidId;
        }

        public Integer getAppType() {
            return appType;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public List<ChannelInfo> getChannelInfos() {
            return channelInfos;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public Integer getFloatWindow() {
            return floatWindow;
        }

        public String getInstallId() {
            return installId;
        }

        public Integer getIsPushEnabled() {
            return isPushEnabled;
        }

        public String getModel() {
            return model;
        }

        public String getPddId() {
            return pddId;
        }

        public String getPlatform() {
            return platform;
        }

        public Long getRecordTime() {
            return recordTime;
        }

        public String getRomVersion() {
            return romVersion;
        }

        public String getSystemVersion() {
            return systemVersion;
        }

        public Long getUid() {
            return uid;
        }

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        public void setAppType(Integer appType) {
            this.appType = appType;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setChannelInfos(List<ChannelInfo> channelInfos) {
            this.channelInfos = channelInfos;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public void setFloatWindow(Integer floatWindow) {
            this.floatWindow = floatWindow;
        }

        public void setInstallId(String installId) {
            this.installId = installId;
        }

        public void setIsPushEnabled(Integer isPushEnabled) {
            this.isPushEnabled = isPushEnabled;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setPddId(String pddId) {
            this.pddId = pddId;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setRecordTime(Long recordTime) {
            this.recordTime = recordTime;
        }

        public void setRomVersion(String romVersion) {
            this.romVersion = romVersion;
        }

        public void setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
        }

        public void setUid(Long uid) {
            this.uid = uid;
        }

        /**
         * Pair of strings for one entry in channel_infos.
         */
        public static class ChannelInfo {
            @SerializedName("channel_token")
            private String channelToken;
            @SerializedName("channel_type")
            private String channelType;

            /**
             * Takes channelType before channelToken; both are String, so swapped arguments compile
             * without notice.
             */
            public ChannelInfo(String channelType, String channelToken) {
                this.channelType = channelType;
                this.channelToken = channelToken;
            }

            public String getChannelToken() {
                return channelToken;
            }

            public String getChannelType() {
                return channelType;
            }

            public void setChannelToken(String channelToken) {
                this.channelToken = channelToken;
            }

            public void setChannelType(String channelType) {
                this.channelType = channelType;
            }

            @Override
            public String toString() {
                // Prints both strings in single quotes; a null one shows as 'null', the same as
                // the text null.
                return "ChannelInfo{" +
                        "channelType='" + channelType + '\'' +
                        ", channelToken='" + channelToken + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            // Labels the output DdjbTraceInfoBean and lists the fields in its own order.
            // channelInfos prints through List.toString, which calls each ChannelInfo.toString,
            // e.g. [ChannelInfo{channelType='a', channelToken='b'}].
            return "DdjbTraceInfoBean{" +
                    "uid=" + uid +
                    ", pddId='" + pddId + '\'' +
                    ", installId='" + installId + '\'' +
                    ", model='" + model + '\'' +
                    ", platform='" + platform + '\'' +
                    ", appVersion='" + appVersion + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", floatWindow=" + floatWindow +
                    ", isPushEnabled=" + isPushEnabled +
                    ", appType=" + appType +
                    ", deviceModel='" + deviceModel + '\'' +
                    ", romVersion='" + romVersion + '\'' +
                    ", systemVersion='" + systemVersion + '\'' +
                    ", androidId='" + androidId + '\'' +
                    ", recordTime=" + recordTime +
                    ", channelInfos=" + channelInfos +
                    '}';
        }
    }
}
