/*
 * Describes one play request: business ids, H.264 and H.265 stream lists including RTC variants,
 * codec choices with their forced and degraded states, and play flags. The nested Builder holds
 * defaults and is filled field by field; build copies each value into a new PlayRequest that also
 * keeps a reference to its builder. toString renders a multi-line summary that lists each stream
 * list's play URLs.
 */
package app.player.playinfo;

import androidx.annotation.Nullable;

import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream;
import com.valdanor.pdd_av_foundation.playcontrol.data.PlayConstant;

import app.util.StringHelper;

import java.util.Iterator;
import java.util.List;

/**
 * Immutable-style snapshot of a Builder; stream lists are shared with the builder, not
 * copied.
 */
public class PlayRequest {
    /**
     * Scalar values were copied at construction, so later changes to the builder's scalar fields
     * do not reach this request.
     */
    public Builder builder;
    public int sceneType;
    public String businessId;
    public String subBusinessId;
    @Nullable
    public List<BitStream> h264Streams;
    @Nullable
    public List<BitStream> h265Streams;
    @Nullable
    public List<BitStream> h264RtcStreams;
    @Nullable
    public List<BitStream> h265RtcStreams;
    public boolean useHwH265;
    public boolean useSwH265;
    public boolean useRtc;
    public boolean fastOpen;
    public int smallWindow;
    public int pageFrom;
    public String remotePlayInfo;
    public boolean preload;
    public boolean autoPlay;
    public boolean muted;
    public int priority;
    public int networkType;
    public boolean forceNotUseHwH265;
    public boolean forceNotUseSwH265;
    public boolean useSwAvc;
    // codec degrade steps already taken for this request
    public boolean softH265Degraded;
    public boolean softH264Degraded;
    public boolean h264Degraded;

    public PlayRequest(Builder builder) {
        this.pageFrom = -1;
        this.builder = builder;
        this.sceneType = builder.sceneType;
        // The builder's scene string becomes businessId; an untouched builder yields UNSET.
        this.businessId = builder.scene;
        this.subBusinessId = builder.subBusinessId;
        this.h264Streams = builder.h264Streams;
        this.h265Streams = builder.h265Streams;
        this.h264RtcStreams = builder.h264RtcStreams;
        this.h265RtcStreams = builder.h265RtcStreams;
        this.useHwH265 = builder.useHwH265;
        this.useSwH265 = builder.useSwH265;
        this.useRtc = builder.useRtc;
        this.fastOpen = builder.fastOpen;
        this.smallWindow = builder.pageFrom;
        this.pageFrom = builder.playerType;
        this.remotePlayInfo = builder.remotePlayInfo;
        this.preload = builder.preload;
        this.autoPlay = builder.autoPlay;
        this.muted = builder.muted;
        this.priority = builder.priority;
        this.networkType = builder.networkType;
        this.forceNotUseHwH265 = builder.forceNotUseHwH265;
        this.forceNotUseSwH265 = builder.forceNotUseSwH265;
        this.useSwAvc = builder.useSwAvc;
        this.softH265Degraded = builder.softH265Degraded;
        this.softH264Degraded = builder.softH264Degraded;
        this.h264Degraded = builder.h264Degraded;
    }

    /**
     * Null gives null, an empty list gives the text size = 0, otherwise each playUrl followed by a
     * semicolon: streams a and b give a;b; with a trailing separator.
     */
    public final String streamsToString(List<BitStream> streams) {
        if (streams == null) {
            return null;
        }
        if (streams.size() == 0) {
            return "size = 0";
        }
        StringBuilder builder = new StringBuilder();
        Iterator<BitStream> it = streams.iterator();
        while (it.hasNext()) {
            builder.append(it.next().playUrl);
            builder.append(';');
        }
        return builder.toString();
    }

    /**
     * Each stream list goes through streamsToString, so a missing list prints null and an empty
     * one prints size = 0; remotePlayInfo comes last, before the closing brace.
     */
    @Override
    public String toString() {
        StringBuilder builder = StringHelper.joinFive("{\n\tpageFromId:", null, "\n\tshowId:", null, "\n\troomId:");
        builder.append((String) null);
        builder.append("\n\tbusinessId:");
        builder.append(this.businessId);
        builder.append("\n\tsubBusinessId:");
        builder.append(this.subBusinessId);
        builder.append("\n\th264UrlList:");
        builder.append(streamsToString(this.h264Streams));
        builder.append("\n\th265UrlList:");
        builder.append(streamsToString(this.h265Streams));
        builder.append("\n\th264RtcList:");
        builder.append(streamsToString(this.h264RtcStreams));
        builder.append("\n\th265RtcList:");
        builder.append(streamsToString(this.h265RtcStreams));
        builder.append("\n\tuseRtc:");
        builder.append(this.useRtc);
        builder.append("\n\tuseHwH265:");
        builder.append(this.useHwH265);
        builder.append("\n\tuseSwH265:");
        builder.append(this.useSwH265);
        builder.append("\n\tisSmallWindow:");
        builder.append(false);
        builder.append("\n\tisFastOpenUrl:");
        builder.append(false);
        builder.append("\n\tremotePlayInfo:");
        return StringHelper.finishWith(builder, this.remotePlayInfo, "\n}");
    }

    /**
     * Public fields are set directly by callers; build can be called more than once, each call
     * giving a new request that holds the same list references.
     */
    public static class Builder {
        public int sceneType;
        public String scene;
        public String subBusinessId;
        public List<BitStream> h264Streams;
        public List<BitStream> h265Streams;
        public List<BitStream> h264RtcStreams;
        public List<BitStream> h265RtcStreams;
        public boolean useHwH265;
        public boolean useSwH265;
        public boolean useRtc;
        public boolean fastOpen;
        public int pageFrom;
        public int playerType;
        public String remotePlayInfo;
        public boolean preload;
        public boolean autoPlay;
        public boolean muted;
        public int priority;
        /**
         * Starts at -1 rather than 0.
         */
        public int networkType = -1;
        public boolean forceNotUseHwH265;
        public boolean forceNotUseSwH265;
        public boolean useSwAvc;
        public boolean softH265Degraded;
        public boolean softH264Degraded;
        public boolean h264Degraded;

        public Builder() {
            // Defaults: scene UNSET, sub-business id from the DEFAULT_NONE constant, pageFrom and
            // playerType -1.
            this.scene = "UNSET";
            this.subBusinessId = PlayConstant.SUB_BUSINESS_ID.DEFAULT_NONE.value;
            this.pageFrom = -1;
            this.playerType = -1;
        }

        public PlayRequest build() {
            return new PlayRequest(this);
        }
    }
}
