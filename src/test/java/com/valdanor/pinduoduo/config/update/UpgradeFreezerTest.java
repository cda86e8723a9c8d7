package com.valdanor.pinduoduo.config.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.config.exception.FrozenUpgradeException;
import com.valdanor.pinduoduo.arch.config.exception.RetryStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeFreezerTest {
    @Test
    public void failuresBlacklistOrFreezeByStrategy() {
        UpgradeFreezer freezer = new UpgradeFreezer();
        // SaveToLocalFailure, created with no strategy, blacklists the cv at once.
        freezer.recordFailure("cv-a", FrozenUpgradeException.create(ErrorCode.SaveToLocalFailure));
        assertTrue(freezer.blacklist.contains("cv-a"));

        FrozenUpgradeException later = FrozenUpgradeException.create(ErrorCode.DownloadFailure,
                RetryStrategy.fromCode(RetryStrategy.StrategyCode.SLEEP));
        // After two SLEEP failures of one cv, that cv is frozen and the count reads 1, not 2.
        freezer.recordFailure("cv-b", later);
        freezer.recordFailure("cv-b", later);
        assertEquals("cv-b", freezer.frozenCv);
        assertEquals(1, freezer.frozenCount.get());

        // Another cv lifts the freeze.
        freezer.sleepIfFrozen("cv-c");
        assertNull(freezer.frozenCv);
        assertEquals(0, freezer.frozenCount.get());
    }
}
