/*
 * Turns vivo push callbacks into unified push events sent through CoroutineUtils on the VIVO
 * channel. A notification click forwards the message content, or an empty string when the message
 * or its content is null. A registration ID is stored in ChannelTokenStore and reported as a
 * success. A null or empty ID is reported as a failure with code -1 and an empty message, and
 * nothing is stored.
 */
package com.valdanor.pinduoduo.push.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.ReceiverKey;
import com.valdanor.pinduoduo.push.base.UnifyPushEventType;
import com.valdanor.pinduoduo.push.dispatch.ChannelTokenStore;

import app.core.module.push.event.dispatch.CoroutineUtils;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    public VivoPushReceiver() {
    }

    @Override
    public void onNotificationMessageClicked(Context c, UPSNotificationMessage msg) {
        String content = "";
        if (msg != null && msg.getContent() != null) {
            content = msg.getContent();
        }

        Intent addParamsToIntent = CoroutineUtils.createIntent(UnifyPushEventType.OnNotificationClicked, ChannelType.VIVO);
        CoroutineUtils.putExtra(addParamsToIntent, ReceiverKey.Content, content);
        CoroutineUtils.send(addParamsToIntent, c);
    }

    @Override
    public void onReceiveRegId(Context c, String regID) {
        // TextUtils.isEmpty covers both null and "", so either one counts as a failed
        // registration.
        if (TextUtils.isEmpty(regID)) {
            Intent addParamsToIntent = CoroutineUtils.createIntent(UnifyPushEventType.OnRegisterFailure, ChannelType.VIVO);
            addParamsToIntent.putExtra(ReceiverKey.ErrorCode.name(), -1);
            CoroutineUtils.putExtra(addParamsToIntent, ReceiverKey.ErrorMessage, "");
            CoroutineUtils.send(addParamsToIntent, c);
        } else {
            // Stored before the event is sent, so the store already holds the ID when success is
            // reported.
            ChannelTokenStore.tokens.put(ChannelType.VIVO, regID);
            Intent addParamsToIntent = CoroutineUtils.createIntent(UnifyPushEventType.OnRegisterSuccess, ChannelType.VIVO);
            CoroutineUtils.putExtra(addParamsToIntent, ReceiverKey.Token, regID);
            CoroutineUtils.send(addParamsToIntent, c);
        }

    }
}
