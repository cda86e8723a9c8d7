/*
 * Serializable command record whose fields map to JSON keys through Gson's SerializedName: a
 * command id, an optional payload and template id, and a user id.
 */
package com.valdanor.pinduoduo.command_center.internal.command;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class BaseCommand implements Serializable {
    @SerializedName("command_id")
    public long id;

    @SerializedName("payload")
    @Nullable
    public String payload;

    @SerializedName("template_id")
    @Nullable
    public String templateId;

    @SerializedName("user_unique_id")
    public long userUniqueId;

    @NonNull
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("BaseCommand{command_id='").append(id).append('\'');
        buf.append(", template_id=").append(templateId).append('\'');
        buf.append(", payload=").append(payload);
        buf.append('}');
        return buf.toString();
    }
}
