package com.valdanor.pinduoduo.config.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;

import com.valdanor.pinduoduo.arch.config.bean.UpgradeEntity;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.config.exception.FrozenUpgradeException;
import com.valdanor.pinduoduo.e.a.localcache.LocalConfigFile;
import com.valdanor.pinduoduo.remoteconfig.ConfigTestEnv;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateFetcherTest {
    private ConfigUpdateFetcher fetcher;

    @Before
    public void setUp() {
        // Runs before RemoteConfig.getInstance() below, and tearDown stops it after every test.
        ConfigTestEnv.start();
        RemoteConfig.getInstance();
        fetcher = new ConfigUpdateFetcher();
    }

    @After
    public void tearDown() {
        ConfigTestEnv.stop();
    }

    @Test
    public void onlyANewerCvOfThisEnvironmentIsUpgradeable() {
        // Sets the local cv that the checks below compare against. Only a strictly greater cv with
        // the same leading digits passes.
        assertTrue(LocalConfigFile.getInstance().updateLocalVersion("000006120000000005", "cvv"));
        assertTrue(fetcher.isUpgradeable("000006120000000006"));
        assertFalse(fetcher.isUpgradeable("000006120000000005"));
        assertFalse(fetcher.isUpgradeable("000006120000000004"));
        // A larger number whose leading digits differ from the local cv is still refused.
        assertFalse(fetcher.isUpgradeable("000106120000000009"));
        assertFalse(fetcher.isUpgradeable(null));
        // A newer cv placed in the blacklist set is refused as well.
        fetcher.blacklist.blacklist.add("000006120000000007");
        assertFalse(fetcher.isUpgradeable("000006120000000007"));
    }

    @Test
    public void payloadNotMatchingItsMd5IsRejected() {
        UpgradeEntity entity = new UpgradeEntity("000006120000000001", "test", SystemClock.elapsedRealtime());
        // The md5 set here is not the payload's, so saveNewConfig must throw Md5VerifyFailure.
        entity.set("00000000000000000000000000000000", "cvv");
        try {
            fetcher.saveNewConfig("{\"configs\":{\"home.banner\":{\"d\":\"on\"}}}".getBytes(), entity);
            fail("saved a payload whose md5 does not match");
        } catch (FrozenUpgradeException e) {
            assertEquals(ErrorCode.Md5VerifyFailure, e.errorCode);
        }
        // The rejected payload must leave home.banner unset, so the default comes back.
        assertEquals("off", RemoteConfig.getInstance().getString("home.banner", "off"));
    }

    @Test
    public void payloadThatIsNotGzipIsRejected() {
        UpgradeEntity entity = new UpgradeEntity("000006120000000001", "test", SystemClock.elapsedRealtime());
        try {
            fetcher.decompress("not gzip".getBytes(), entity);
            fail("accepted a payload that is not gzip");
        } catch (Exception e) {
            assertEquals(ErrorCode.DeCompressFailure, ((FrozenUpgradeException) e).errorCode);
        }
    }
}
