package com.valdanor.pinduoduo.apollo.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdanor.pinduoduo.apollo.ab.ABItem;
import com.valdanor.pinduoduo.apollo.abexp.ExpTrackConfigs;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.apollo.update.MainTrigger;
import com.valdanor.pinduoduo.arch.config.internal.ab.ABWorker;
import com.valdanor.pinduoduo.remoteconfig.ConfigTestEnv;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigInternalTest {
    private RemoteConfig config;
    private MainTrigger trigger;

    @Before
    public void setUp() {
        ConfigTestEnv.start();
        config = RemoteConfig.getInstance();
        // The test feeds dataSource, a MainTrigger, directly, with no network fetch.
        trigger = (MainTrigger) ((RemoteConfigInternal) config).dataSource;
    }

    @After
    public void tearDown() {
        ConfigTestEnv.stop();
    }

    /**
     * Wraps a value in the JSON that one stored experiment entry takes.
     */
    private static String exp(String value) {
        ExpTrackConfigs.ExpItem item = new ExpTrackConfigs.ExpItem();
        item.value = value;
        return GsonUtil.toJson(new ExpTrackConfigs.ExpEntity(item));
    }

    /**
     * Stores fetched experiments the way the exp worker does.
     */
    private void receiveExperiments(Map<String, String> values) {
        Map<String, String> data = new HashMap<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            data.put(entry.getKey(), exp(entry.getValue()));
        }
        // Hands the values to the experiment store the way a fetched response would reach it.
        trigger.getAbExpStore().handleMigrateResponse(false, data, new HashSet<String>(), false, "1");
    }

    private void receiveFlags(long version, String key, boolean value) {
        ABItem item = new ABItem();
        item.key = key;
        item.value = value;
        ABWorker.ABEntity entity = new ABWorker.ABEntity();
        // This version becomes the last sync time, which the restart test reads back as 2.
        entity.version = version;
        entity.items = new HashMap<>();
        entity.items.put(key, item);
        trigger.abWorker.apply(entity, "test");
    }

    @Test
    public void readsExperimentValueAndItsBooleanRules() {
        Map<String, String> values = new HashMap<>();
        values.put("exp.color", "blue");
        // Upper-case TRUE is read as a boolean true; "maybe" is no boolean at all.
        values.put("exp.flag", "TRUE");
        values.put("exp.odd", "maybe");
        receiveExperiments(values);

        assertEquals("blue", config.getExpValue("exp.color", "red"));
        // A key with no experiment gives the caller's default.
        assertEquals("red", config.getExpValue("exp.missing", "red"));
        // A boolean experiment wins; a non-boolean one gives the default.
        assertTrue(config.getBoolean("exp.flag", false));
        assertTrue(config.getBoolean("exp.odd", true));
        assertFalse(config.getBoolean("exp.odd", false));
        // Without an experiment the AB flag is read, and without a flag the default.
        receiveFlags(2, "ab.flag", true);
        assertTrue(config.getBoolean("ab.flag", false));
        assertTrue(config.getBoolean("ab.missing", true));
    }

    @Test
    public void fetchedExperimentsAndFlagsAreReadByANewInstance() {
        Map<String, String> values = new HashMap<>();
        values.put("exp.color", "blue");
        receiveExperiments(values);
        receiveFlags(2, "ab.flag", true);

        // A new instance sees only what the first one stored.
        ConfigTestEnv.restart();
        RemoteConfig restarted = RemoteConfig.getInstance();
        assertEquals("blue", restarted.getExpValue("exp.color", "red"));
        // The AB flag was persisted, so the new instance reads it.
        assertTrue(restarted.getBooleanValue("ab.flag", false));
        // The last sync time is the flag entity's version, 2, not a clock reading.
        assertEquals(2L, restarted.getLastSyncTime());
    }
}
