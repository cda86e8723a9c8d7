package app.player.session

import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import player.event.EventListener

/**
 * The session runs its commands on its player thread and tells the results on the UI thread.
 * This machine has no native player library, so the session makes no player and each command
 * reports -1005 (no player) to the event listener.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerSessionTest {

    private val events = mutableListOf<Pair<Int, Bundle?>>()

    private fun awaitEvents(count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (events.size < count && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun prepareAndStartWithoutThePlayerLibraryReportNoPlayer() {
        val session = PlayerSession(RuntimeEnvironment.getApplication(), null)
        session.eventListener = EventListener { type, bundle -> events.add(type to bundle) }

        assertEquals(0, session.prepare())
        assertFalse(session.sessionState.initialized)
        awaitEvents(1)
        assertEquals(-99079, events[0].first)
        assertEquals(-1005, events[0].second!!.getInt("int_prepare_ret"))

        session.start()
        awaitEvents(2)
        assertEquals(-99080, events[1].first)
        assertEquals(-1005, events[1].second!!.getInt("int_start_ret"))
        val state = session.getPlayerState(103) as media.player.param.DefaultParamHolder
        assertTrue(state.param.getBoolean("bool_has_start_command"))
        assertFalse(session.isCorePlaying())
    }

    @Test
    fun optionsGivenBeforeAPlayerExistsAreKeptForIt() {
        val session = PlayerSession(RuntimeEnvironment.getApplication(), null)
        session.eventListener = EventListener { type, bundle -> events.add(type to bundle) }
        val option = PlayerOption("infinite_loop", 4, 1L)
        session.addOption(option)
        session.seekTo(10)
        awaitEvents(1)
        assertEquals(-99083, events[0].first)
        assertEquals(listOf(option), session.pendingOptions.toList())
    }

    @Test
    fun theMuteFlagMutesAndCapabilitiesHearTheSessionsEvents() {
        val session = PlayerSession(RuntimeEnvironment.getApplication(), null)
        val heard = mutableListOf<Int>()
        session.registerCapability("error_handler", object : player.capability.BaseCapability() {
            override fun onEvent(event: Int, bundle: Bundle?) {
                heard.add(event)
            }
        })
        session.eventDispatcher.dispatch(-99015, null)
        assertEquals(listOf(-99015), heard)

        // The controller's flag 1 is the session's mute; other flags leave the sound alone.
        session.onFlagsChanged(true, 4)
        assertFalse(session.isMuted())
        session.onFlagsChanged(true, 1)
        assertTrue(session.isMuted())
        session.onFlagsChanged(false, 1)
        assertFalse(session.isMuted())
    }

    @Test
    fun theVideoSizeIsTheStoredSizeUnlessTheVideoIsTurned() {
        val state = PlayerSession(RuntimeEnvironment.getApplication(), null).sessionState
        state.onVideoSizeChange(Bundle().apply { putInt("int_arg1", 1920); putInt("int_arg2", 1080) })
        assertEquals(1920, state.getVideoWidth())
        assertEquals(1080, state.getVideoHeight())
        state.mediaState.rotation = 90
        assertEquals(1080, state.getVideoWidth())
        state.mediaState.rotation = 270
        assertEquals(1920, state.getVideoHeight())
    }
}
