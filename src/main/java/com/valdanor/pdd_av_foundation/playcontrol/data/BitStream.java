/*
 * Describes one playable video stream, copied from a Builder that may rewrite the url's protocol
 * when a grey flag is on. The constructor takes the builder's fields, derives host from the final
 * url and treats isDefault and defaultStream as one flag. equals compares bitrate, level, fileSize
 * and url, with the url test picked per instance by useUrlEqual. hashCode uses only the numbers,
 * so streams that equals accepts always hash alike.
 */
package com.valdanor.pdd_av_foundation.playcontrol.data;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.net.PlayerNetManager;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.obtedor.util.PapmUtils;

import java.net.URL;
import java.util.ArrayList;

public class BitStream {
    /**
     * Holds the builder itself, so its fields, including defaultStream, stay reachable after
     * build.
     */
    @NonNull
    public Builder builder;
    @Nullable
    public String url;
    /** The url as the play info gave it, before any protocol change. */
    @Nullable
    public String playUrl;
    /** Host of url, for the reports of which stream was used. */
    @Nullable
    public String host;
    public int bitrate;
    public int level;
    public int fileSize;
    public String codec;
    public String format;

    public boolean https;
    public boolean isDefault;
    public int width;
    public int height;
    public String spsPps;
    public String hostList;

    private BitStream(Builder builder) {
        this.builder = builder;
        this.https = builder.https;
        this.url = builder.url;
        this.playUrl = builder.playUrl;
        // Uses url after setUrl's protocol change, not playUrl; a null url gives a null host, and
        // Uri.getHost can also return null for a string with no host part.
        this.host = url == null ? null : Uri.parse(url).getHost();
        // Either builder flag makes the stream default.
        this.isDefault = builder.isDefault || builder.defaultStream;
        this.width = builder.width;
        this.height = builder.height;
        this.spsPps = builder.spsPps;
        this.hostList = builder.hostList;
        this.bitrate = builder.bitrate;
        this.level = builder.level;
        this.codec = builder.codec;
        this.fileSize = builder.fileSize;
        this.format = builder.format;
    }

    // A 修改为使用URL 进行对比
    public boolean useUrlEqual = InnerPlayerGreyUtil.isABWithMemCache("ab_bitstream_equal_0650", false);

    public static class Builder {

        public String url;
        public String playUrl;
        public boolean isDefault;
        /** Set by the gallery's single-source requests; counts as isDefault. */
        public boolean defaultStream;
        public int width;
        public int height;
        public String spsPps;
        public String hostList;
        public int bitrate;
        public int level;
        public String codec;
        public int fileSize;
        public String format;
        public boolean https;
        /**
         * Static final, read once at class load, so a later flag change has no effect until the
         * process restarts.
         */
        public static final boolean changeProtocolEnabled = InnerPlayerGreyUtil.isAB("ab_player_check_change_proto_when_pick_level_6450", false);

        static {
            PlayerLogger.i("BitStream", "", "change https it takes effect " + changeProtocolEnabled);
        }

        /**
         * With the flag on, the stored url is whatever checkChangeProtocol returns for the given
         * one; playUrl is never touched here.
         */
        public Builder setUrl(String url) {

            if (changeProtocolEnabled) {
                String changeProUrl = PlayerNetManager.getInstance().checkChangeProtocol(url);
                this.url = changeProUrl;
            } else {
                this.url = url;
            }
            return this;
        }

        public Builder url(String url) {
            return setUrl(url);
        }

        /** Keeps the given url as playUrl and plays it through setUrl. */
        public Builder setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
            return setUrl(playUrl);
        }

        public BitStream build() {
            return new BitStream(this);
        }

    }

    /**
     * Equality covers bitrate, level, fileSize and url only; codec, format and https are ignored.
     * If one url is null and the other is not, the streams are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || BitStream.class != o.getClass()) {
            return false;
        }

        BitStream theOther = (BitStream) o;
        // Stays false when either url is null; the return then accepts only the case where both
        // are null.
        boolean urlCompare = false;
        if (url != null && theOther.url != null) {
            if (!useUrlEqual) {
                // B 字符串完全相等
                urlCompare = url.equals(theOther.url);
            } else {
                // A
                try {
                    ArrayList<String> extraUrlList = new ArrayList<>();
                    ExtraUrlParam[] values = ExtraUrlParam.values();
                    for (int i = 0; i < values.length; i++) {
                        extraUrlList.add(values[i].value);
                    }

                    // Each url goes through removeUrlParams with the ExtraUrlParam names; a null
                    // result or any exception makes the urls unequal.
                    URL url1 = PapmUtils.removeUrlParams(url, extraUrlList);
                    URL url2 = PapmUtils.removeUrlParams(theOther.url, extraUrlList);

                    if (url1 == null || url2 == null) {
                        urlCompare = false;
                    } else {
                        urlCompare = TextUtils.equals(url1.toString(), url2.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    urlCompare = false;
                }
            }
        }

        // Example: equal numbers with both urls null gives true, but with one url null and the
        // other set, urlCompare is false and so is the result.
        return (bitrate == theOther.bitrate)
                && (level == theOther.level)
                && (fileSize == theOther.fileSize)
                && (url == null && theOther.url == null || urlCompare);
    }

    /**
     * Uses only the numeric fields compared by equals, since the url comparison may ignore
     * some query parameters.
     */
    @Override
    public int hashCode() {
        // Example: bitrate 1000, level 2, fileSize 0 gives (1000 * 31 + 2) * 31 + 0 = 961062.
        int result = bitrate;
        result = 31 * result + level;
        result = 31 * result + fileSize;
        return result;
    }


    /**
     * Query parameter names handed to removeUrlParams when useUrlEqual is on; a new constant here
     * changes which urls compare equal.
     */
    public enum ExtraUrlParam {

        DSHFT("dshft");

        public final String value;

        ExtraUrlParam(String value) {

            this.value = value;
        }
    }
}
