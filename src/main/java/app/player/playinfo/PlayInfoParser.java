/*
 * Parses the remote play info JSON of a PlayRequest into H.264 and H.265 bit stream lists and
 * records problems in the caller's report map under json_parse_error. parse reads the codec flags,
 * then the videos and h265_videos arrays inside video_url_info, handing each to parseUrlArray;
 * parsePlayUrlArray handles a second entry shape keyed by playUrl. Each new error is put under the
 * same key, so only the last one remains. Whether an empty video_url_info is tolerated depends on
 * jsonParseFixEnabled.
 */
package app.player.playinfo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoParser {
    @NonNull
    public Map<String, String> reportParams;
    public boolean ifH265;
    public boolean ifSoftH265;
    public boolean hasRtc;
    public int defaultIndex;
    public int pickIndex;
    public int net;
    public int selectType;
    public List<BitStream> h264Streams;
    public List<BitStream> h265Streams;
    public List<BitStream> h264RtcStreams;
    public List<BitStream> h265RtcStreams;
    /**
     * Read once per instance at construction; it picks which branch parse uses for video_url_info.
     */
    public boolean jsonParseFixEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_fix_json_parse_0648", true);

    public PlayInfoParser(@NonNull Map<String, String> params) {
        this.defaultIndex = -1;
        this.h264Streams = new ArrayList<>();
        this.h265Streams = new ArrayList<>();
        this.h264RtcStreams = new ArrayList<>();
        this.h265RtcStreams = new ArrayList<>();
        this.reportParams = params;
    }

    public final void reportJsonError(String errorDetail) {
        // For example, reportJsonError("nil") stores json_parse_error = invalid_json_nil.
        this.reportParams.put("json_parse_error", "invalid_json_" + errorDetail);
    }

    /**
     * An empty or null string gives a new empty list and reports nothing; a string that is not a
     * JSON array throws JSONException to the caller, while errors in its elements are caught by
     * parsePlayUrlArray.
     */
    public final List<BitStream> parseStreamsByPlayUrl(String streams) throws JSONException {
        if (!TextUtils.isEmpty(streams)) {
            JSONArray jsonArray = new JSONArray(streams);
            return parsePlayUrlArray(jsonArray);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * An empty or null string gives a new empty list and reports nothing; a string that is not a
     * JSON array throws JSONException to the caller, while errors in its elements are caught by
     * parseUrlArray.
     */
    public final List<BitStream> parseStreamsByUrl(String streams) throws JSONException {
        if (!TextUtils.isEmpty(streams)) {
            JSONArray jsonArray = new JSONArray(streams);
            return parseUrlArray(jsonArray);
        } else {
            return new ArrayList<>();
        }
    }

    @NonNull
    public final List<BitStream> parseUrlArray(JSONArray jsonArray) {
        List<BitStream> result = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i += 1) {
                // Each element is read as a string and parsed again, so it may be stored as a
                // nested object or as JSON text.
                JSONObject u = new JSONObject(jsonArray.getString(i));
                String url = u.optString("url");
                // Entries without a url are skipped with no report, so the result can be shorter
                // than the array.
                if (!TextUtils.isEmpty(url)) {
                    boolean isDefault = u.optBoolean("is_default");
                    int width = u.optInt("width");
                    int height = u.optInt("height");
                    String sps = u.optString("sps");
                    int bitrate = u.optInt("bitrate");
                    String hostList = u.optString("host_list");
                    BitStream.Builder builder = new BitStream.Builder();
                    builder.setPlayUrl(url);
                    builder.isDefault = isDefault;
                    builder.width = width;
                    builder.height = height;
                    builder.spsPps = sps;
                    builder.bitrate = bitrate;
                    builder.hostList = hostList;
                    result.add(builder.build());
                }
            }
        } catch (JSONException e) {
            PlayerLogger.e("PlayInfoJsonParser", "", e.getMessage());
            reportJsonError("serialization_failed");
        }
        return result;
    }


    @NonNull
    public final List<BitStream> parsePlayUrlArray(JSONArray jsonArray) {
        List<BitStream> streams = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject streamJson = new JSONObject(jsonArray.getString(i));
                String playUrl = streamJson.optString("playUrl");
                // This shape uses playUrl and spsPps and has no host list.
                if (TextUtils.isEmpty(playUrl)) continue;
                // Default only when resolution is exactly the string default; a missing resolution
                // is not default.
                boolean isDefault = streamJson.has("resolution") && "default".equals(streamJson.optString("resolution"));
                int width = streamJson.optInt("width");
                int height = streamJson.optInt("height");
                String spsPps = streamJson.optString("spsPps");
                int bitrate = streamJson.optInt("bitrate");
                BitStream.Builder builder = new BitStream.Builder();
                builder.setPlayUrl(playUrl);
                builder.isDefault = isDefault;
                builder.width = width;
                builder.height = height;
                builder.spsPps = spsPps;
                builder.bitrate = bitrate;
                streams.add(builder.build());
            }
        } catch (JSONException e) {
            if (e.getMessage() != null) {
                PlayerLogger.e("PlayInfoJsonParser", "", e.getMessage());
            }
            reportJsonError("serialization_failed");
        }
        return streams;
    }


    public boolean parse(@NonNull PlayRequest play) {
        // Missing info returns false with invalid_json_nil reported.
        if (play.remotePlayInfo == null || TextUtils.isEmpty(play.remotePlayInfo)) {
            reportJsonError("nil");
            return false;
        }
        try {
            PlayerLogger.i("PlayInfoJsonParser", "", "begin parse json");
            JSONObject json = new JSONObject(play.remotePlayInfo);
            // Missing codec flags are only reported; parsing continues and optBoolean reads them
            // as false.
            if (!json.has("if_h265")) {
                reportJsonError("if_h265");
            }
            if (!json.has("if_soft_h265")) {
                reportJsonError("if_soft_h265");
            }

            this.ifH265 = json.optBoolean("if_h265");
            this.ifSoftH265 = json.optBoolean("if_soft_h265");

            // With the flag on, an empty video_url_info leaves both lists unchanged (empty on
            // first use) and the parse ends with null_url_list. With it off, parsing an empty
            // string throws, and the result is serialization_failed instead.
            if (jsonParseFixEnabled) {
                String videoUrlInfo = json.optString("video_url_info");
                if (!TextUtils.isEmpty(videoUrlInfo)) {
                    JSONObject info = new JSONObject(videoUrlInfo);
                    this.h264Streams = parseStreamsByUrl(info.optString("videos"));
                    this.h265Streams = parseStreamsByUrl(info.optString("h265_videos"));
                }
            } else {
                JSONObject videoUrlJson = new JSONObject(json.optString("video_url_info"));
                JSONArray h264Videos = new JSONArray(videoUrlJson.optString("videos"));
                JSONArray h265Videos = new JSONArray(videoUrlJson.optString("h265_videos"));
                this.h264Streams = parseUrlArray(h264Videos);
                this.h265Streams = parseUrlArray(h265Videos);
            }

            // Either list having a stream is enough, so H.265-only info still succeeds.
            if (this.h264Streams.size() > 0 || this.h265Streams.size() > 0) {
                PlayerLogger.i("PlayInfoJsonParser", "", "parse json success");
            } else {
                reportJsonError("null_url_list");
                return false;
            }
            return true;
        } catch (JSONException e) {
            PlayerLogger.e("PlayInfoJsonParser", "", e.getMessage());
            reportJsonError("serialization_failed");
            return false;
        }
    }

}
