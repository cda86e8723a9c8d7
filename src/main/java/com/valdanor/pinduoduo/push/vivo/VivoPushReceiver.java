package com.valdanor.pinduoduo.push.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.ReceiverKey;
import com.valdanor.pinduoduo.push.base.UnifyPushEventType;
import com.valdanor.pinduoduo.push.dispatch.ChannelTokenStore;

/**
 * Turns callbacks from the vivo push client into unified push events tagged with the VIVO channel.
 */
public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    public VivoPushReceiver() {
    }

    @Override
    public void onNotificationMessageClicked(Context c, UPSNotificationMessage msg) {
        // A missing message or missing content is still reported as a click, with empty content.
        String content = "";
        if (msg != null && msg.getContent() != null) {
            content = msg.getContent();
        }

        Intent addParamsToIntent = CommandCommands.e(UnifyPushEventType.OnNotificationClicked, ChannelType.VIVO);
        CommandCommands.i(addParamsToIntent, ReceiverKey.Content, content);
        CommandCommands.f(addParamsToIntent, c);
    }

    @Override
    public void onReceiveRegId(Context c, String regID) {
        // Both null and empty registration ids count as failure, with code -1 and an empty
        // message, and no token is stored.
        if (TextUtils.isEmpty(regID)) {
            Intent addParamsToIntent = CommandCommands.e(UnifyPushEventType.OnRegisterFailure, ChannelType.VIVO);
            addParamsToIntent.putExtra(ReceiverKey.ErrorCode.name(), -1);
            CommandCommands.i(addParamsToIntent, ReceiverKey.ErrorMessage, "");
            CommandCommands.f(addParamsToIntent, c);
        } else {
            // The store is updated before the success event is sent, matching the HUAWEI path.
            ChannelTokenStore.tokens.put(ChannelType.VIVO, regID);
            Intent addParamsToIntent = CommandCommands.e(UnifyPushEventType.OnRegisterSuccess, ChannelType.VIVO);
            CommandCommands.i(addParamsToIntent, ReceiverKey.Token, regID);
            CommandCommands.f(addParamsToIntent, c);
        }

    }
}
