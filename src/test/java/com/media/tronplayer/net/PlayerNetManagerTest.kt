package com.media.tronplayer.net

import com.media.tronplayer.AVError
import network.monitor.NetworkMonitor
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the player learnt about one network (a hijack, IPv6 errors) is forgotten when the device changes network. */
@RunWith(RobolectricTestRunner::class)
class PlayerNetManagerTest {

    @Test
    fun aHijackSeenOnOneNetworkIsForgottenOnTheNext() {
        val manager = PlayerNetManager.getInstance()
        manager.handleError(AVError.AVERROR_ECACHE_MIMETYPE_ERROR)
        assertTrue(manager.isCurrentNetworkisHijacked)

        // What the network monitor does on a change, minus its thread pool.
        NetworkMonitor.getInstance().listeners.forEach { it.onNetworkChanged() }
        assertFalse(manager.isCurrentNetworkisHijacked)
    }
}
