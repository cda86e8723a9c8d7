package player.audiofocus

import android.media.AudioManager
import app.player.session.PlayerHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/**
 * The app's players share audio focus through one stack: the highest ranked player owns it, the
 * others are told they lost it, and when the owner lets go the next one is given it back.
 */
@RunWith(RobolectricTestRunner::class)
class AudioFocusManagerTest {

    /**
     * Each fake records every focus change its listener hears. The host proxy answers isPlaying
     * from the mutable field and null for every other method, so a PlayerHost method with a
     * primitive return would throw if the manager called it.
     */
    private class Player(var playing: Boolean) {
        val changes = mutableListOf<Int>()
        val listener = AudioManager.OnAudioFocusChangeListener { changes.add(it) }
        val host = Proxy.newProxyInstance(
            PlayerHost::class.java.classLoader, arrayOf(PlayerHost::class.java)
        ) { _, method, _ -> if (method.name == "isPlaying") playing else null } as PlayerHost
    }

    private val manager = AudioFocusManager()

    private fun request(player: Player, hint: Int, lowest: Boolean = false, priority: Int = 0) =
        manager.adjustAudioFocus(player.listener, player.host, hint, lowest, priority)

    @Test
    fun playingPlayerTakesFocusAndHandsItBackWhenItLetsGo() {
        val paused = Player(playing = false)
        val playing = Player(playing = true)
        // The paused player asks first and is granted. The playing one then outranks it, and its
        // loss is expected to be transient like the new owner's hint.
        request(paused, AudioManager.AUDIOFOCUS_GAIN)
        request(playing, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)

        assertEquals(listOf(AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT), paused.changes)
        assertEquals(listOf(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT), playing.changes)

        manager.abandonAudioFocus(playing.listener, false)
        // When focus is given back, the paused player hears GAIN_TRANSIENT, not the GAIN it asked
        // for.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, paused.changes.last())
        assertEquals(listOf(paused.listener), manager.entries.map { it.listener })
    }

    @Test
    fun rankGoesByPlayingThenLowestOwnerThenPriority() {
        val low = Player(playing = true)
        val high = Player(playing = true)
        // Both are playing and neither is a lowest owner, so priority alone decides.
        request(high, AudioManager.AUDIOFOCUS_GAIN, priority = 2)
        // A lower priority request is refused at once: only a loss is sent to it.
        request(low, AudioManager.AUDIOFOCUS_GAIN, priority = 1)
        assertEquals(listOf(AudioManager.AUDIOFOCUS_LOSS), low.changes)
        assertEquals(listOf(AudioManager.AUDIOFOCUS_GAIN), high.changes)

        // A lowest owner ranks under the others whatever its priority.
        val background = Player(playing = true)
        request(background, AudioManager.AUDIOFOCUS_GAIN, lowest = true, priority = 9)
        assertEquals(listOf(AudioManager.AUDIOFOCUS_LOSS), background.changes)
        // The owner sits at the end of the stack.
        assertEquals(high.listener, manager.entries.last.listener)
    }

    @Test
    fun onlyTheOwnerOrAForcedCallLeavesTheStack() {
        val owner = Player(playing = true)
        val other = Player(playing = false)
        request(owner, AudioManager.AUDIOFOCUS_GAIN)
        request(other, AudioManager.AUDIOFOCUS_GAIN)

        // An unforced abandon by a player that is not the owner is ignored, so it stays on the
        // stack.
        manager.abandonAudioFocus(other.listener, false)
        assertEquals(2, manager.entries.size)
        manager.abandonAudioFocus(other.listener, true)
        assertEquals(listOf(owner.listener), manager.entries.map { it.listener })
        // The owner was not the one leaving, so it hears nothing more.
        assertEquals(listOf(AudioManager.AUDIOFOCUS_GAIN), owner.changes)
    }
}
