/*
 * Response model for a fetch, filled from JSON by Gson through the SerializedName keys. @Keep
 * stops code shrinking from removing the fields or renaming them away from those keys, and the
 * fixed serialVersionUID keeps Java serialization stable as long as the fields stay compatible.
 */
package com.valdanor.pinduoduo.arch.vita.client;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class FetchResp implements Serializable {
    private static final long serialVersionUID = 7427043655302004794L;

    /**
     * An int field, so it reads as 0 when the key is absent.
     */
    @SerializedName("delay_time")
    private int delayTime;
    @SerializedName("help_msg")
    @Nullable
    private String helpMsg;

    /**
     * Starts as an empty list rather than null for objects built through the constructor.
     */
    @SerializedName("latest")
    @NonNull
    private List<RemoteComponentInfo> latestComponents = new ArrayList<>();

    public int getDelayTime() {
        return delayTime;
    }

    @Nullable
    public String getHelpMsg() {
        return helpMsg;
    }

    @NonNull
    public List<RemoteComponentInfo> getLatestComponents() {
        return latestComponents;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setHelpMsg(@Nullable String helpMsg) {
        this.helpMsg = helpMsg;
    }

    public void setLatestComponents(@NonNull List<RemoteComponentInfo> latestComponents) {
        this.latestComponents = latestComponents;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FetchResp{");
        sb.append("latestComponents=").append(latestComponents);
        sb.append(", delayTime=").append(delayTime);
        // helpMsg is wrapped in quotes, so a missing message prints as 'null'.
        sb.append(", helpMsg='").append(helpMsg).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
