package app.player.session

import android.os.Bundle
import android.os.Message
import com.media.tronplayer.util.InnerPlayerGreyUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import player.event.DataListener
import player.event.EventListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The player core hands each native message to its messenger, the NativeMessageHandler that the
 * session gives it, which turns the message into the player event that the session sends to its
 * listeners (events to the event listener, data to the data listener). Tasks that the handler
 * posts run on the session's player thread. This machine has no player core, so the current core
 * address is null.
 */
@RunWith(RobolectricTestRunner::class)
class NativeMessageHandlerTest {

    private val events = CopyOnWriteArrayList<Pair<Int, Bundle?>>()
    private val data = CopyOnWriteArrayList<Pair<Int, Bundle?>>()
    private val session = PlayerSession(RuntimeEnvironment.getApplication(), null).apply {
        eventListener = EventListener { type, bundle -> events.add(type to bundle) }
        dataListener = DataListener { type, _, bundle -> data.add(type to bundle) }
    }
    private val handler = NativeMessageHandler(session)

    private fun message(what: Int, arg1: Int = 0, arg2: Int = 0, obj: Any? = null) =
        Message.obtain().apply { this.what = what; this.arg1 = arg1; this.arg2 = arg2; this.obj = obj }

    /** Waits until the tasks posted so far have run on the session's player thread. */
    private fun awaitPlayerThread() {
        val done = CountDownLatch(1)
        session.post { done.countDown() }
        done.await(5, TimeUnit.SECONDS)
    }

    @Test
    fun aNativeErrorReachesTheListenerAsTheErrorEvent() {
        handler.handleMessage(message(100, -10000, 3), null)

        assertEquals(listOf(-99087), events.map { it.first })
        assertEquals(-10000, events[0].second!!.getInt("int_arg1"))
        assertEquals(3, events[0].second!!.getInt("int_arg2"))
    }

    @Test
    fun infoCodesCompletionAndDataBecomeTheirEvents() {
        handler.handleMessage(message(200, 3, 0, 1234L), null)
        handler.handleMessage(message(200, -2006, -1005), null)
        handler.handleMessage(message(200, 999), null)
        handler.handleMessage(message(2), null)
        handler.handleMessage(message(4000, obj = Bundle().apply { putString("k", "v") }), null)
        awaitPlayerThread()

        assertEquals(listOf(-99072, -99015, -99079, -99016), events.map { it.first })
        assertEquals(1234L, events[1].second!!.getLong("long_video_render_start_real_time"))
        assertEquals(-1005, events[2].second!!.getInt("int_prepare_ret"))
        assertEquals(listOf(-77003), data.map { it.first })
        assertEquals("v", data[0].second!!.getString("k"))
        // Completion without a looping player core moves the session to the completed state.
        assertEquals(20003, session.state)
    }

    @Test
    fun aSeekBufferingInfoBecomesTheSeekBufferingEventWithTheNativeMessageSwitchOn() {
        @Suppress("UNCHECKED_CAST")
        val flags = InnerPlayerGreyUtil::class.java.getDeclaredField("sABMap")
            .apply { isAccessible = true }.get(null) as ConcurrentHashMap<String, Boolean>
        val switches = listOf("ab_enable_native_message_opt_0648", "ab_videostate_opt_0647", "ab_enable_bundle_recycle_opt_0648")
        val reportModule = InnerPlayerGreyUtil.REPORTMODULE
        switches.forEach { flags[it] = true }
        InnerPlayerGreyUtil.REPORTMODULE = true
        try {
            handler.handleMessage(message(200, 10011, 4000, 350L), null)
            awaitPlayerThread()
        } finally {
            switches.forEach { flags.remove(it) }
            InnerPlayerGreyUtil.REPORTMODULE = reportModule
        }

        assertEquals(listOf(-99097), events.map { it.first })
        assertEquals(350L, events[0].second!!.getLong("seek_buffering_duration"))
        assertEquals(4000, events[0].second!!.getInt("seek_buffering_dst_pos"))
    }

    @Test
    fun aMessageOfAnotherCoreIsDroppedAndReported() {
        @Suppress("UNCHECKED_CAST")
        val flags = InnerPlayerGreyUtil::class.java.getDeclaredField("sABMap")
            .apply { isAccessible = true }.get(null) as ConcurrentHashMap<String, Boolean>
        flags["ab_enable_filter_diff_core_callback_0647"] = true
        try {
            handler.handleMessage(message(100, -10000, 3), "7f00")
        } finally {
            flags.remove("ab_enable_filter_diff_core_callback_0647")
        }
        awaitPlayerThread()

        assertEquals(emptyList<Pair<Int, Bundle?>>(), events.toList())
        assertEquals(1.0f, session.reporter.floatReportMap["filter_core_diff_callback"])
    }
}
