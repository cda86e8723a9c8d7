package com.valdanor.pinduoduo.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.valdanor.pinduoduo.arch.config.bean.UpgradeEntity;
import com.valdanor.pinduoduo.config.update.ConfigUpdateFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * A test-environment cv (index 3 is "0") for app version 6.12.0, build 1.
     */
    static final String CV = "000" + "0" + "061200" + "00000001";

    @Before
    public void setUp() {
        ConfigTestEnv.start();
    }

    @After
    public void tearDown() {
        ConfigTestEnv.stop();
    }

    /**
     * Hands the fetcher a downloaded config package, as it gets one after download and
     * decryption.
     */
    static void receiveConfig(String cv, String json) throws Exception {
        byte[] data = json.getBytes("UTF-8");
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(data);
        }
        UpgradeEntity entity = new UpgradeEntity(cv, "test", SystemClock.elapsedRealtime());
        entity.set(ByteString.of(MessageDigest.getInstance("md5").digest(data)).hex(), "cvv-" + cv);
        new ConfigUpdateFetcher().decompress(zipped.toByteArray(), entity);
    }

    @Test
    public void readsKeyWithDefaultAndTellsListenersWhenItChanges() throws Exception {
        RemoteConfig config = RemoteConfig.getInstance();
        assertEquals("off", config.getString("home.banner", "off"));

        List<String> changes = new CopyOnWriteArrayList<>();
        assertTrue(config.registerListener("home.banner", false, (key, oldValue, value) -> changes.add(key + "=" + value)));
        receiveConfig(CV, "{\"configs\":{\"home.banner\":{\"d\":\"on\"}}}");

        ConfigTestEnv.await(() -> changes.contains("home.banner=on"));
        assertEquals("on", config.getString("home.banner", "off"));
    }

    @Test
    public void updatedConfigIsReadByANewInstance() throws Exception {
        RemoteConfig.getInstance().getString("home.banner", "off");
        receiveConfig(CV, "{\"configs\":{\"home.banner\":{\"d\":\"on\"}}}");

        ConfigTestEnv.restart();
        assertEquals("on", RemoteConfig.getInstance().getString("home.banner", "off"));
    }
}
