/*
 * Receives Huawei push callbacks and forwards each one as an intent through CoroutineUtils, tagged
 * with the HUAWEI channel and a unified event type. A new token is stored in ChannelTokenStore
 * before the register-success event is sent, so the store already holds it when that event goes
 * out. Received messages pass their data string as content. Token errors become a register-failure
 * event carrying a fixed code of -1 and an empty message.
 */
package com.valdanor.pinduoduo.push.hms;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.ReceiverKey;
import com.valdanor.pinduoduo.push.base.UnifyPushEventType;
import com.valdanor.pinduoduo.push.dispatch.ChannelTokenStore;

import app.core.module.push.event.dispatch.CoroutineUtils;
import app.util.StringHelper;

public class PddHmsMessageService extends HmsMessageService {
    public PddHmsMessageService() {
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        super.onNewToken(token, bundle);
        // A null token becomes an empty string, so the store and the intent get a string; an empty
        // token is still reported as a success.
        if (token == null) {
            token = "";
        }
        StringHelper.logInfo("Received message onNewToken = ", token, "PddHmsMessageService");
        ChannelTokenStore.tokens.put(ChannelType.HUAWEI, token);
        Intent addParamsToIntent = CoroutineUtils.createIntent(UnifyPushEventType.OnRegisterSuccess, ChannelType.HUAWEI);
        CoroutineUtils.putExtra(addParamsToIntent, ReceiverKey.Token, token);
        CoroutineUtils.send(addParamsToIntent, this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The full payload is written to the log before it is forwarded.
        Logger.i("PddHmsMessageService", StringHelper.builderFrom("Received message entity = ").append(remoteMessage.getData()).toString());
        String data = remoteMessage.getData();
        Intent addParamsToIntent = CoroutineUtils.createIntent(UnifyPushEventType.OnMessageReceived, ChannelType.HUAWEI);
        CoroutineUtils.putExtra(addParamsToIntent, ReceiverKey.Content, data);
        CoroutineUtils.send(addParamsToIntent, this);
    }

    @Override
    public void onTokenError(Exception exception, Bundle bundle) {
        super.onTokenError(exception, bundle);
        Logger.i("PddHmsMessageService", StringHelper.builderFrom("Received message onTokenError = ").append(exception.toString()).toString());
        Intent addParamsToIntent = CoroutineUtils.createIntent(UnifyPushEventType.OnRegisterFailure, ChannelType.HUAWEI);
        // The exception's details go only to the log; the event carries -1 and an empty message.
        addParamsToIntent.putExtra(ReceiverKey.ErrorCode.name(), -1);
        CoroutineUtils.putExtra(addParamsToIntent, ReceiverKey.ErrorMessage, "");
        CoroutineUtils.send(addParamsToIntent, this);
    }
}
