package app.core.module.push.event.dispatch;

import android.content.Context;
import android.content.Intent;

import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.ReceiverKey;
import com.valdanor.pinduoduo.push.base.UnifyPushEventType;

/**
 * Builds and sends the push events of the phone makers' push channels: a broadcast to this app
 * only, which PushListenerRegistry hands to its listeners in whichever process registered them.
 */
public class CoroutineUtils {
    public static final String ACTION_PUSH_EVENT = "com.valdanor.pinduoduo.push.UNIFY_PUSH_EVENT";
    public static final String EXTRA_EVENT = "push_event";
    public static final String EXTRA_CHANNEL = "push_channel";

    /**
     * Enum names are sent, so receivers must map them back with valueOf on the same enum types.
     */
    public static Intent createIntent(UnifyPushEventType eventType, ChannelType channelType) {
        return new Intent(ACTION_PUSH_EVENT)
                .putExtra(EXTRA_EVENT, eventType.name())
                .putExtra(EXTRA_CHANNEL, channelType.name());
    }

    /**
     * The key's enum name becomes the extra's key.
     */
    public static void putExtra(Intent intent, ReceiverKey key, String value) {
        intent.putExtra(key.name(), value);
    }

    public static void send(Intent intent, Context context) {
        // Limiting the broadcast to this package keeps other apps from receiving it. It still
        // reaches every process of the app that registered a receiver.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
