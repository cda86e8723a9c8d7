package com.valdanor.pinduoduo.push.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.ReceiverKey;
import com.valdanor.pinduoduo.push.base.UnifyPushEventType;
import com.valdanor.pinduoduo.push.xiaomi.XiaomiPushChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.module.push.event.dispatch.CoroutineUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushListenerRegistryTest {

    /**
     * A channel's registration and a failed one reach the listener's methods for them, with the
     * token and with the error.
     */
    @Test
    public void pushEventsReachTheListener() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An earlier test's app may have started the receiving already, on its own Application.
        Field receiver = PushListenerRegistry.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        List<String> calls = new ArrayList<>();
        PushListenerRegistry.addListener(new DefaultPushEventObserver() {
            @Override
            public void onTagChanged(Context context, ChannelType channelType, String token) {
                calls.add("registered " + channelType + " " + token);
            }

            @Override
            public void onCommandFailed(Context context, ChannelType channelType, int errorCode, String errorMessage) {
                calls.add("failed " + channelType + " " + errorCode + " " + errorMessage);
            }
        });

        Intent registered = CoroutineUtils.createIntent(UnifyPushEventType.OnRegisterSuccess, ChannelType.HUAWEI);
        CoroutineUtils.putExtra(registered, ReceiverKey.Token, "t1");
        CoroutineUtils.send(registered, context);
        // This build has no Xiaomi push service to register with.
        new XiaomiPushChannel().init(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("registered HUAWEI t1", "failed XIAOMI -1 no xiaomi push service"), calls);
    }
}
