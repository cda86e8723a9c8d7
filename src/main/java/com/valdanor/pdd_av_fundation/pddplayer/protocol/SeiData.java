/*
 * Models the JSON carried in a video SEI payload: bitrate, a business message object, a list of
 * messages, a server time, a source and a network status. Both static parsers turn raw bytes into
 * a string, log it and parse it with JsonUtils. parseSeiData returns the whole object, while
 * parseSeiBizMsg returns only the business message, written back out as JSON text. Callers may
 * overwrite the server time and send delay after parsing.
 */
package com.valdanor.pdd_av_fundation.pddplayer.protocol;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import java.util.List;

@Keep
public class SeiData {
    private static final String TAG = "SeiData";

    private long bitrate;
    /**
     * businessMessage
     */
    @SerializedName("businessMessage")
    private JsonObject bizMsg;

    private long ntpTime;

    /**
     * message列表
     */
    @SerializedName("message")
    private List<JsonObject> messageList;

    private long sendDelay;

    private String source;

    /**
     * Stays -1 when the parsed JSON has no netStatus value.
     */
    private int netStatus = -1;

    @Nullable
    public static String parseSeiBizMsg(byte[] seiDataBytes) {
        if (seiDataBytes != null) {
            // Decodes with the platform default charset; null input and empty text both give null.
            String data = new String(seiDataBytes);
            if (!TextUtils.isEmpty(data)) {
                PlayerLogger.d(TAG, "", "sei_data is " + data);
                SeiData sei = JsonUtils.fromJson(data, SeiData.class);
                // Null when parsing fails or businessMessage is absent; otherwise the object's own
                // JSON text.
                return sei == null || sei.bizMsg == null ? null : sei.bizMsg.toString();
            }
        }
        return null;
    }

    @Nullable
    public static SeiData parseSeiData(byte[] seiDataBytes) {
        if (seiDataBytes != null) {
            String data = new String(seiDataBytes);
            if (!TextUtils.isEmpty(data)) {
                PlayerLogger.d(TAG, "", "sei_data is " + data);
                // Data that is not SEI JSON gives null.
                return JsonUtils.fromJson(data, SeiData.class);
            }
        }
        return null;
    }

    public long getBitrate() {
        return bitrate;
    }

    public JsonObject getBizMsg() {
        return bizMsg;
    }

    /**
     * Returns the sendDelay field, which setLocalLastSendDelay also writes.
     */
    public long getLocalLastSendDelay() {
        return sendDelay;
    }

    public List<JsonObject> getMessageList() {
        return messageList;
    }

    public int getNetStatus() {
        return netStatus;
    }

    public long getServerTime() {
        return ntpTime;
    }

    public String getSource() {
        return source;
    }

    public boolean hasSeiMessage() {
        // A present but empty list counts as no message.
        return messageList != null && messageList.size() > 0;
    }

    public void setLocalLastSendDelay(long sendDelay) {
        this.sendDelay = sendDelay;
    }

    public void setServerTime(long time) {
        this.ntpTime = time;
    }
}
