package com.valdanor.pinduoduo.push.vivo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.ReceiverKey;
import com.valdanor.pinduoduo.push.dispatch.ChannelTokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.core.module.push.event.dispatch.CoroutineUtils;

@RunWith(RobolectricTestRunner.class)
public class VivoPushReceiverTest {

    /**
     * The registration id the vivo push client hands over becomes the VIVO channel's token and is
     * sent on as a registration event; an empty id is a failed registration and stores nothing.
     */
    @Test
    public void registrationIdBecomesTheChannelToken() {
        Application app = RuntimeEnvironment.getApplication();
        ChannelTokenStore.tokens.clear();
        VivoPushReceiver receiver = new VivoPushReceiver();

        receiver.onReceiveRegId(app, "");
        assertEquals("", ChannelTokenStore.getToken(ChannelType.VIVO));
        receiver.onReceiveRegId(app, "reg-1");
        assertEquals("reg-1", ChannelTokenStore.getToken(ChannelType.VIVO));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("OnRegisterFailure VIVO -1", sent.get(0).getStringExtra(CoroutineUtils.EXTRA_EVENT) + " "
                + sent.get(0).getStringExtra(CoroutineUtils.EXTRA_CHANNEL) + " "
                + sent.get(0).getIntExtra(ReceiverKey.ErrorCode.name(), 0));
        assertEquals("OnRegisterSuccess VIVO reg-1", sent.get(1).getStringExtra(CoroutineUtils.EXTRA_EVENT) + " "
                + sent.get(1).getStringExtra(CoroutineUtils.EXTRA_CHANNEL) + " "
                + sent.get(1).getStringExtra(ReceiverKey.Token.name()));
        assertEquals(app.getPackageName(), sent.get(1).getPackage());
    }
}
