package com.valdanor.pinduoduo.push.hms;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.ReceiverKey;
import com.valdanor.pinduoduo.push.base.UnifyPushEventType;
import com.valdanor.pinduoduo.push.dispatch.ChannelTokenStore;

import app.util.StringHelper;

/**
 * Bridges push callbacks into unified push events tagged with the HUAWEI channel.
 */
public class PddHmsMessageService extends HmsMessageService {
    public PddHmsMessageService() {
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        super.onNewToken(token, bundle);
        // A null token is stored and sent as an empty string, so downstream code never sees null.
        if (token == null) {
            token = "";
        }
        StringHelper.logInfo("Received message onNewToken = ", token, "PddHmsMessageService");
        // The token is cached before the success event goes out, so receivers of that event can
        // read it from the store.
        ChannelTokenStore.tokens.put(ChannelType.HUAWEI, token);
        Intent addParamsToIntent = CommandCommands.e(UnifyPushEventType.OnRegisterSuccess, ChannelType.HUAWEI);
        CommandCommands.i(addParamsToIntent, ReceiverKey.Token, token);
        CommandCommands.f(addParamsToIntent, this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The payload is logged in full before it is forwarded as the message content.
        Logger.i("PddHmsMessageService", StringHelper.builderFrom("Received message entity = ").append(remoteMessage.getData()).toString());
        String data = remoteMessage.getData();
        Intent addParamsToIntent = CommandCommands.e(UnifyPushEventType.OnMessageReceived, ChannelType.HUAWEI);
        CommandCommands.i(addParamsToIntent, ReceiverKey.Content, data);
        CommandCommands.f(addParamsToIntent, this);
    }

    @Override
    public void onTokenError(Exception exception, Bundle bundle) {
        super.onTokenError(exception, bundle);
        Logger.i("PddHmsMessageService", StringHelper.builderFrom("Received message onTokenError = ").append(exception.toString()).toString());
        Intent addParamsToIntent = CommandCommands.e(UnifyPushEventType.OnRegisterFailure, ChannelType.HUAWEI);
        addParamsToIntent.putExtra(ReceiverKey.ErrorCode.name(), -1);
        CommandCommands.i(addParamsToIntent, ReceiverKey.ErrorMessage, "");
        CommandCommands.f(addParamsToIntent, this);
    }
}
