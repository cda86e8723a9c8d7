package app.push.manager

import app.core.module.push.event.dispatch.CoroutineUtils
import com.valdanor.pinduoduo.oaid.impl.RomOsUtilsImpl
import com.valdanor.pinduoduo.oaid.proxy.RomOsUtil
import com.valdanor.pinduoduo.push.base.ChannelType
import com.valdanor.pinduoduo.push.dispatch.ChannelTokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushInitializerTest {

    /** The phone's ROM is detected once per process: forget it, so later tests detect their own. */
    @After
    fun forgetTheDetectedRom() {
        (RomOsUtil.instance() as RomOsUtilsImpl).apply {
            // Clearing both fields makes the next call detect the ROM again.
            romName = null
            romVersion = null
        }
    }

    /**
     * Push start-up starts the one channel of this phone's maker (Xiaomi's on a phone of no other
     * maker; with no Xiaomi service here it reports a failed registration) and turns the other
     * channels off, forgetting their tokens.
     */
    @Test
    fun startsTheChannelOfThisPhoneOnly() {
        val app = RuntimeEnvironment.getApplication()
        // A token for a channel this phone does not start, so the test can see start-up removing
        // it.
        ChannelTokenStore.tokens[ChannelType.VIVO] = "old vivo token"

        PushInitializer.enablePushChannels(app)

        assertFalse(ChannelTokenStore.tokens.containsKey(ChannelType.VIVO))
        // Each broadcast becomes "event channel". A single entry means only one channel reported.
        val events = shadowOf(app).broadcastIntents.map {
            it.getStringExtra(CoroutineUtils.EXTRA_EVENT) + " " + it.getStringExtra(CoroutineUtils.EXTRA_CHANNEL)
        }
        assertEquals(listOf("OnRegisterFailure XIAOMI"), events)
    }
}
