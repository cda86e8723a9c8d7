package meco.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The version order that decides whether a downloaded core is accepted and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MecoCoreUtilTest {

    @Test
    public void versionsCompareBySemanticOrder() {
        // Parts compare as numbers: 0 is below 500, and 10 is above 9.
        assertEquals(-1, MecoCoreUtil.compareSemanticVersion("0.7.0", "500.7.0"));
        assertEquals(1, MecoCoreUtil.compareSemanticVersion("1.10.0", "1.9.3"));
        // A prerelease sorts below its release, numeric prerelease parts compare as numbers (2
        // below 11), build metadata after + is ignored, and two nulls are equal.
        assertEquals(-1, MecoCoreUtil.compareSemanticVersion("1.0.0-beta.2", "1.0.0"));
        assertEquals(-1, MecoCoreUtil.compareSemanticVersion("1.0.0-beta.2", "1.0.0-beta.11"));
        assertEquals(0, MecoCoreUtil.compareSemanticVersion("2.3.4", "2.3.4+build7"));
        assertEquals(0, MecoCoreUtil.compareSemanticVersion(null, null));
    }
}
