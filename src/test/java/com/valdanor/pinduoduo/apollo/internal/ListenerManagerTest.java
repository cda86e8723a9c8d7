package com.valdanor.pinduoduo.apollo.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdanor.pinduoduo.remoteconfig.ConfigTestEnv;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenerManagerTest {
    @After
    public void tearDown() {
        ConfigTestEnv.stop();
    }

    @Test
    public void listenerIsKeptOncePerKeyAndRemovedOnUnregister() {
        // Started in the test itself; tearDown stops it after each test regardless.
        ConfigTestEnv.start();
        RemoteConfig config = RemoteConfig.getInstance();
        ContentListener listener = (key, oldValue, value) -> { };

        assertTrue(config.registerListener("home.banner", false, listener));
        // The same listener for the same key with the same flag is not added twice.
        assertFalse(config.registerListener("home.banner", false, listener));
        // Changing the thread flag re-registers it in place.
        assertTrue(config.registerListener("home.banner", true, listener));
        // Unregistering succeeds once; a second call finds nothing to remove.
        assertTrue(config.unregisterListener("home.banner", listener));
        assertFalse(config.unregisterListener("home.banner", listener));
        // A null listener is refused, not stored.
        assertFalse(config.registerListener("home.banner", false, null));
    }
}
