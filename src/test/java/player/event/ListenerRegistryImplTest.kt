package player.event

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The registry of a session's listeners tells its key observers what comes and goes. */
@RunWith(RobolectricTestRunner::class)
class ListenerRegistryImplTest {

    @Test
    fun anObserverHearsThatAListenerWasAdded() {
        val registry = ListenerRegistryImpl()
        val heard = mutableListOf<String>()
        registry.keyListeners.add(object : ListenerRegistry.KeyListener {
            override fun onAdded(key: String, listener: PlayerListener) { heard.add("added $key") }
            override fun onRemoved(key: String, listener: PlayerListener) { heard.add("removed $key") }
        })

        registry.addListener("report", object : BasePlayerListener(null, null) {
            override fun onEvent(eventType: Int, extra: Bundle?) {}
            override fun onResult(endPoint: Int, result: Bundle?) {}
        })

        assertEquals(listOf("added report"), heard)
    }
}
