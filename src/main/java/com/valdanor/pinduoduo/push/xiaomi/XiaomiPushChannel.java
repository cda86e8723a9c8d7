package com.valdanor.pinduoduo.push.xiaomi;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.PushChannel;

/**
 * The Xiaomi push channel, the one phones of other makers fall back to.
 */
public class XiaomiPushChannel extends PushChannel {
    public XiaomiPushChannel() {
        super(ChannelType.XIAOMI);
    }

    /**
     * The extras of the intent a Xiaomi notification opened the app with ("extra" holds the
     * message's own extras); empty when there are none.
     */
    @NonNull
    public Bundle tryParseNotificationIntent(@Nullable Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        // Never null. The result is a copy, so changing it leaves the intent's extras untouched.
        return extras != null ? new Bundle(extras) : new Bundle();
    }
}
