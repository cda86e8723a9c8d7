package com.media.tronplayer

import app.common.KvStore
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * What the player library found out about the phone (HEVC decoding, ...) is kept in the app's
 * store, so the player answers from it on the next start, before the library is loaded again.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerCapabilityCacheTest {

    /** Forgets the stores the process holds, as a restart does; the files stay. */
    private fun restart() {
        // MMKV keeps opened stores in a private static map. Emptying it makes mmkvWithID open from
        // the file again.
        val instances = MMKV::class.java.getDeclaredField("instances")
        instances.isAccessible = true
        (instances.get(null) as MutableMap<*, *>).clear()
        KvStore.sDefault = MMKV.mmkvWithID("player_capability_test", MMKV.MULTI_PROCESS_MODE)
    }

    @Before
    fun setUp() {
        val rootDir = MMKV::class.java.getDeclaredField("rootDir")
        rootDir.isAccessible = true
        rootDir.set(null, null)
        restart()
    }

    @Test
    fun capabilityStoredByTheLibraryIsAnsweredAfterARestart() {
        // This machine has no player library: the answer can only come from the store.
        assertFalse(TronMediaPlayer.isSupportAVCapability(3001))
        // Writes the answers the way the library stores them.
        PlayerCapabilityCache.setMMKVCapability("support_hevc", true)
        PlayerCapabilityCache.setMMKVPlayerVersion(PlayerCapabilityCache.PLAYER_VERSION, "1.2.3")

        restart()

        assertTrue(TronMediaPlayer.isSupportAVCapability(3001))
        // Only a capability that was stored reads true. One never written reads false.
        assertFalse(TronMediaPlayer.isSupportAVCapability(3004))
        assertEquals("1.2.3", TronMediaPlayer.getVersion(0))
        // Every answer above came without the library being loaded.
        assertFalse(TronMediaPlayer.isLibLoaded())
    }
}
