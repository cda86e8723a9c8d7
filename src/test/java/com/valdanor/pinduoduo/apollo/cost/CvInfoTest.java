package com.valdanor.pinduoduo.apollo.cost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdanor.pinduoduo.remoteconfig.ConfigTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CvInfoTest {
    @Before
    public void setUp() {
        ConfigTestEnv.start();
    }

    @After
    public void tearDown() {
        ConfigTestEnv.stop();
    }

    @Test
    public void cvMustFitEnvironmentAndAppVersion() {
        assertTrue(CvInfo.isValidForApp("000006120000000001", true));
        // Index 3 other than "0" is a production cv.
        assertFalse(CvInfo.isValidForEnv("000106120000000001"));
        // 17 characters against the 18 above: a cv of the wrong length is refused.
        assertFalse(CvInfo.isValidForEnv("00000612000000001"));
        // Characters 4 to 7 hold the app version (0612, 0613). With the flag set, the cv's app
        // version must fit the app's: 0612 does and 0613 does not.
        assertTrue(CvInfo.isValidForApp("000006130000000001", false));
        assertFalse(CvInfo.isValidForApp("000006130000000001", true));
    }

    @Test
    public void newerMeansHigherAppVersionThenHigherBuild() {
        // The app version is compared first. The trailing build number counts only on a tie:
        // ...0006 beats ...0005, an equal cv is not newer, and 0611 loses whatever its build.
        CvInfo base = new CvInfo("000006120000000005");
        assertTrue(new CvInfo("000006130000000001").isNewerThan(base));
        assertTrue(new CvInfo("000006120000000006").isNewerThan(base));
        assertFalse(new CvInfo("000006120000000005").isNewerThan(base));
        assertFalse(new CvInfo("000006110000000009").isNewerThan(base));
    }

    @Test
    public void versionRangesHonourOpenAndClosedBounds() {
        // [ and ] include the bound, ( and ) exclude it, and ∞ leaves an end open. A comma joins
        // ranges, and a null range admits every version.
        assertTrue(ConfigUtils.isVersionInRange("6.12.0", "[6.12.0:6.13.0)"));
        assertFalse(ConfigUtils.isVersionInRange("6.13.0", "[6.12.0:6.13.0)"));
        assertFalse(ConfigUtils.isVersionInRange("6.12.0", "(6.12.0:+∞)"));
        assertTrue(ConfigUtils.isVersionInRange("6.12.1", "(6.12.0:+∞)"));
        assertTrue(ConfigUtils.isVersionInRange("1.0", "(-∞:2.0],[5.0:6.0]"));
        assertTrue(ConfigUtils.isVersionInRange("6.12.0", null));
    }
}
