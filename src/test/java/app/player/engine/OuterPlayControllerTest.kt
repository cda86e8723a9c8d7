package app.player.engine

import android.os.Bundle
import android.os.Looper
import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream
import gallery.playcontrol.ListenerWrapper
import gallery.playcontrol.PlayRequestHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.event.EventListener

/**
 * A video played through the app's player facade goes through the session. This machine has no
 * native player library, so the session makes no player and its prepare reports -1005 (no player).
 */
@RunWith(RobolectricTestRunner::class)
class OuterPlayControllerTest {

    @Test
    fun aVideoPlayedThroughTheFacadeGoesThroughTheSession() {
        val controller = OuterPlayController(RuntimeEnvironment.getApplication())
        val holder = PlayRequestHolder(controller)
        val results = mutableListOf<Bundle>()
        // Only bundles with a prepare result are kept, so other info events do not count.
        controller.setInfoListener(ListenerWrapper(holder, EventListener { _, bundle ->
            if (bundle != null && bundle.containsKey("int_prepare_ret")) results.add(bundle)
        }))
        val stream = BitStream.Builder()
        stream.setPlayUrl("https://v.example.com/a.mp4")
        holder.stream = stream.build()

        holder.dispatch()
        // The result is posted back to the main looper, which is idled until it arrives or five
        // seconds pass.
        val end = System.currentTimeMillis() + 5000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // single() also checks that exactly one prepare result came.
        assertEquals(-1005, results.single().getInt("int_prepare_ret"))
        val inner = controller.innerController!!
        // The reporter records the same -1005, as a float.
        assertEquals(-1005f, inner.reporter.getFloat("prepare_result"))
        // The stream set on the holder is still selected, though no player was made.
        assertEquals("https://v.example.com/a.mp4", inner.playModelHolder!!.selectedStream!!.url)
    }
}
