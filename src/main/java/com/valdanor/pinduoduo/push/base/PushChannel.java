package com.valdanor.pinduoduo.push.base;

import android.content.Context;
import android.content.Intent;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.push.dispatch.ChannelTokenStore;

import app.core.module.push.event.dispatch.CoroutineUtils;

/**
 * One phone maker's push channel, found through ServiceLoader (META-INF/services). Registering
 * with the maker's push service is that maker's SDK's work; this build carries none, so the
 * service counts as absent: isSupported is false and init reports a failed registration.
 */
public abstract class PushChannel {
    private static final String TAG = "PushChannel";

    private final ChannelType type;

    /**
     * type is fixed per subclass and keys ChannelTokenStore.tokens.
     */
    protected PushChannel(ChannelType type) {
        this.type = type;
    }

    public ChannelType getType() {
        return type;
    }

    /** Whether the maker's push service is on this phone. */
    public boolean isSupported(Context context) {
        // Always false in this class, so callers treat the service as absent.
        return false;
    }

    /**
     * Only logs in this class.
     */
    public void enablePush(Context context) {
        Logger.i(TAG, "enablePush %s", type);
    }

    /** Forgets the channel's token. */
    public void disablePush(Context context) {
        Logger.i(TAG, "disablePush %s", type);
        // Only the stored token is dropped; nothing is sent to the push service.
        ChannelTokenStore.tokens.remove(type);
    }

    /** Registers with the maker's push service; the result comes back as a push event. */
    public void init(Context context) {
        Intent intent = CoroutineUtils.createIntent(UnifyPushEventType.OnRegisterFailure, type);
        // Extras use ReceiverKey names, so receivers read ErrorCode -1 and ErrorMessage under
        // those keys.
        intent.putExtra(ReceiverKey.ErrorCode.name(), -1);
        CoroutineUtils.putExtra(intent, ReceiverKey.ErrorMessage, "no " + type.strName + " push service");
        CoroutineUtils.send(intent, context);
    }
}
