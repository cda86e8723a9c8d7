package com.valdanor.pinduoduo.arch.vita.client.pushpull.cdn;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The CDN's answer on whether each component package may be downloaded.
 */
public class CDNCheckResp {

    /**
     * Gson sets this to null for a JSON null, replacing the default empty list; check before
     * iterating.
     */
    @SerializedName("object_list")
    public List<CDNCheckCompResult> objectList = new ArrayList<>();

    public static class CDNCheckCompResult {

        @SerializedName("component_id")
        public String compId;

        @SerializedName("build_no")
        public String buildNo;

        @SerializedName("compress_type")
        public int compressType;

        @SerializedName("diff")
        public boolean diff;

        /**
         * Whether this package may be downloaded; code carries the CDN's status for it.
         */
        @SerializedName("allow_download")
        public boolean allowDownload;

        @SerializedName("code")
        public int code;
    }
}
