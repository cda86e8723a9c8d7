package com.valdanor.pinduoduo.galerie.upload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpControlTest {

    @Test
    public void aReplacementIpIsTriedOnOddRetriesByDefault() {
        // galerie_upload.ip_strategy defaults to {"ipRetryGap": "2", "ipRetryOffset": "1"}.
        IpControl control = IpControl.IpControlHolder.INSTANCE;
        // With gap 2 and offset 1, retries 1 and 3 may switch IP, and retries 0 and 2 may not.
        assertFalse(control.isReplaceIpAvailable(0));
        assertTrue(control.isReplaceIpAvailable(1));
        assertFalse(control.isReplaceIpAvailable(2));
        assertTrue(control.isReplaceIpAvailable(3));
    }
}
