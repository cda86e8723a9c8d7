/*
 * Turns OPPO register and unregister results into unified push events. A zero code stores the OPPO
 * token in ChannelTokenStore (an empty string on unregister) and sends a success intent. Any other
 * code sends a failure intent that carries the code and an empty error message. Both callbacks
 * build intents with CoroutineUtils.createIntent and send them through CoroutineUtils.send, using
 * the context given at construction.
 */
package com.valdanor.pinduoduo.push.oppo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valdanor.pinduoduo.logger.Log;
import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.ReceiverKey;
import com.valdanor.pinduoduo.push.base.UnifyPushEventType;
import com.valdanor.pinduoduo.push.dispatch.ChannelTokenStore;

import app.core.module.push.event.dispatch.CoroutineUtils;
import app.util.StringHelper;

import e.g.a.d.b_2;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * OPPO push callback adapter. Only d (unregister) and l (register) act; all other callbacks are
 * no-ops.
 */
public class OppoPushChannel implements b_2 {

    /**
     * Both callbacks send their intents through this context; the unregister success branch fails
     * fast if it is null, via Kotlin's checkNotNullParameter.
     */
    public Context context;

    public OppoPushChannel(Context context) {
        this.context = context;
    }

    @Override
    public void a(int code, List list) {
    }

    @Override
    public void b(int code, List list) {
    }

    @Override
    public void c(int code, List list) {
    }

    @Override
    public void d(int code) {
        Log.info("OppoPushChannel", "onUnRegister code=" + code);
        // Only a code of 0 counts as success; any other value, such as -1, takes the failure
        // branch and is passed on unchanged as the ErrorCode extra.
        if (code == 0) {
            Context context = this.context;
            ChannelType type = ChannelType.OPPO;
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(type, "channel");
            // Overwrites the OPPO token with an empty string instead of removing the entry.
            ChannelTokenStore.tokens.put(type, "");
            Intent intent = CoroutineUtils.createIntent(UnifyPushEventType.OnUnregisterSuccess, type);
            CoroutineUtils.send(intent, context);
            return;
        }
        Context context = this.context;
        ChannelType type = ChannelType.OPPO;
        StringHelper.checkParams(context, "context", type, "channel", "", "errMsg");
        Intent intent = CoroutineUtils.createIntent(UnifyPushEventType.OnUnregisterFailure, type);
        // The extra key is the enum constant's name; the message stays empty because this callback
        // receives only a code.
        intent.putExtra(ReceiverKey.ErrorCode.name(), code);
        CoroutineUtils.putExtra(intent, ReceiverKey.ErrorMessage, "");
        CoroutineUtils.send(intent, context);
    }

    @Override
    public void e(int code, List list) {
    }

    @Override
    public void f(int code, List list) {
    }

    @Override
    public void g(int code, String str) {
    }

    @Override
    public void h(int code, List list) {
    }

    @Override
    public void i(int code, int status) {
    }

    @Override
    public void j(int code, int status) {
    }

    @Override
    public void k(int code, List list) {
    }

    @Override
    public void l(int code, String token) {
        Log.info("OppoPushChannel", "onRegister code=%s,token=%s", Integer.valueOf(code), token);
        if (code == 0) {
            Context context = this.context;
            ChannelType type = ChannelType.OPPO;
            // A null or empty token becomes "", so a successful register without a token still
            // stores "" and reports OnRegisterSuccess.
            if (TextUtils.isEmpty(token)) {
                token = "";
            }
            StringHelper.checkParams(context, "context", type, "channel", token, "token");
            // The token is stored before the success intent is sent, so it is already recorded
            // when the event goes out.
            ChannelTokenStore.tokens.put(type, token);
            Intent intent = CoroutineUtils.createIntent(UnifyPushEventType.OnRegisterSuccess, type);
            CoroutineUtils.putExtra(intent, ReceiverKey.Token, token);
            CoroutineUtils.send(intent, context);
            return;
        }
        Context context = this.context;
        ChannelType type = ChannelType.OPPO;
        StringHelper.checkParams(context, "context", type, "channel", "", "errMsg");
        Intent intent = CoroutineUtils.createIntent(UnifyPushEventType.OnRegisterFailure, type);
        // Mirrors the unregister failure path: the code goes under the ErrorCode name and the
        // message is always empty.
        intent.putExtra(ReceiverKey.ErrorCode.name(), code);
        CoroutineUtils.putExtra(intent, ReceiverKey.ErrorMessage, "");
        CoroutineUtils.send(intent, context);
    }

    @Override
    public void m(int code, List list) {
    }

    @Override
    public void n(int code, List list) {
    }

}
