package com.valdanor.basiccomponent.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.valdanor.basiccomponent.titan.aidl.HeartBeatConfig;
import com.valdanor.basiccomponent.titan.aidl.TitanNetworkConfig;
import com.valdanor.basiccomponent.titan.jni.C2Java;
import com.valdanor.basiccomponent.titan.jni.DataStructure.HostNetConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StShardInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushBizList;
import com.valdanor.basiccomponent.titan.push.TitanPushMessage;
import com.valdanor.basiccomponent.titan.util.TitanUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import titan.config.TitanAppDelegate;

@RunWith(RobolectricTestRunner.class)
public class TitanTest {

    /**
     * In its own process Titan starts the long link's logic (on Mars' platform layer) and asks it
     * to connect; once the link reports its session up Titan is connected, and a push that the
     * link hands up is decoded and reaches the handler registered for its business type, once (one
     * that can't be read is refused).
     */
    @Test
    public void longLinkConnectsAndHandsAPushToItsHandler() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowApplication.setProcessName(context.getPackageName() + ":titan");
        // The long link's native library has no JVM build: the loader answers that it loaded.
        TitanAppDelegate appDelegate = new TitanAppDelegate() {
            @NonNull
            @Override
            public INativeSoLoader getSoLoader() {
                return (ctx, libName) -> true;
            }
        };
        HostNetConfig host = new HostNetConfig(1, "long.link.test", new String[0], new int[]{443}, new String[0], new int[0], true, false);
        Titan.init(context, new TitanNetworkConfig(new HostNetConfig[]{host}, null, null, "", 18, new HeartBeatConfig(-1, -1, null)),
                null, appDelegate, null);
        Titan.makesureLongLinkConnected();
        assertFalse(Titan.isConnected());

        // The native side reports through these private bridges.
        nativeCall("ReportConnectStatus", new Class<?>[]{String.class, int.class, int.class, String.class},
                "long.link.test", 4, Titan.LONGLINK_STATUS_SESSION_DONE_AUTH, "10.0.0.2:50000;10.0.0.1:443");
        awaitTrue(Titan::isConnected);

        List<TitanPushMessage> received = new CopyOnWriteArrayList<>();
        Titan.registerTitanPushHandler(7001, msg -> received.add(msg));
        // A push that can't be read is refused and reaches no handler.
        assertEquals(false, nativeCall("OnTitanPush", new Class<?>[]{String.class, String.class}, "long.link.test", "[{\"biz_type\":"));
        String payload = Base64.encodeToString("{\"a\":1}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Object taken = nativeCall("OnTitanPush", new Class<?>[]{String.class, String.class}, "long.link.test",
                "[{\"biz_type\":7001,\"list\":[{\"msgid\":\"m1\",\"payload\":\"" + payload + "\",\"sub_type\":3}]}]");
        assertEquals(true, taken);
        awaitTrue(() -> !received.isEmpty());
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        assertEquals("m1 3 {\"a\":1}", received.get(0).msgId + " " + received.get(0).subBizType + " " + received.get(0).msgBody);
    }

    /**
     * A push batch in which one business type comes without its list still hands up the pushes of
     * the other business types.
     */
    @Test
    public void aPushItemWithoutListLeavesTheRestOfTheBatch() {
        String payload = Base64.encodeToString("{\"a\":1}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        HashMap<Integer, TitanPushBizList> pushes = TitanUtil.convertJniSerializePushToPushResp(
                "[{\"biz_type\":7002},{\"biz_type\":7001,\"list\":[{\"msgid\":\"m1\",\"payload\":\"" + payload + "\",\"sub_type\":3}]}]");
        assertEquals(1, pushes.get(7001).pushBizInfosList.size());
        assertFalse(pushes.containsKey(7002));
    }

    /** Shard infos equal but for their preload lists are one key in a set. */
    @Test
    public void equalShardInfosWithOtherPreloadListsAreOneKey() {
        Set<StShardInfo> infos = new HashSet<>();
        infos.add(new StShardInfo("region", "east", "", Collections.singletonList("home")));
        infos.add(new StShardInfo("region", "east", "", Collections.singletonList("search")));
        assertEquals(1, infos.size());
    }

    private static Object nativeCall(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = C2Java.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /** Titan hands work to its own threads: waits up to two seconds for the condition. */
    private static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
