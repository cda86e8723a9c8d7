package e.q.e.c.message

import android.os.Bundle
import android.os.Message
import app.player.session.PlayerHost
import app.player.session.SourceInfo
import com.media.tronplayer.util.InnerPlayerGreyUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.report2.PlayerReporter
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap

/**
 * The player core hands each native message to its messenger, NativeMessageHandler, which turns it
 * into the player event that the host sends to the player's listeners (channel 1 events, channel 4
 * data). Nothing in the app implements PlayerHost yet, so the host here sends to a list and runs
 * posted tasks at once; it has no player core, so the current core address is null.
 */
@RunWith(RobolectricTestRunner::class)
class NativeMessageHandlerTest {

    private val heard = mutableListOf<Triple<Int, Int, Bundle?>>()
    private val states = mutableListOf<Int>()
    private val reporter = PlayerReporter()
    private val host = Proxy.newProxyInstance(PlayerHost::class.java.classLoader, arrayOf(PlayerHost::class.java)) { _, method, args ->
        when (method.name) {
            "getSourceInfo" -> SourceInfo().apply { displayName = "test" }
            "getReporter" -> reporter
            "sendMessage" -> heard.add(Triple(args[0] as Int, args[1] as Int, args[3] as Bundle?))
            "post" -> (args[0] as Runnable).run()
            "updateState" -> states.add(args[1] as Int)
            else -> null
        }
    } as PlayerHost
    private val handler = NativeMessageHandler(host)

    private fun message(what: Int, arg1: Int = 0, arg2: Int = 0, obj: Any? = null) =
        Message.obtain().apply { this.what = what; this.arg1 = arg1; this.arg2 = arg2; this.obj = obj }

    @Test
    fun aNativeErrorReachesTheListenerAsTheErrorEvent() {
        handler.handleMessage(message(100, -10000, 3), null)

        assertEquals(listOf(1 to -99087), heard.map { it.first to it.second })
        assertEquals(-10000, heard[0].third!!.getInt("int_arg1"))
        assertEquals(3, heard[0].third!!.getInt("int_arg2"))
    }

    @Test
    fun infoCodesCompletionAndDataBecomeTheirEvents() {
        handler.handleMessage(message(200, 3, 0, 1234L), null)
        handler.handleMessage(message(200, -2006, -1005), null)
        handler.handleMessage(message(200, 999), null)
        handler.handleMessage(message(2), null)
        handler.handleMessage(message(4000, obj = Bundle().apply { putString("k", "v") }), null)

        assertEquals(listOf(1 to -99072, 1 to -99015, 1 to -99079, 1 to -99016, 4 to -77003),
            heard.map { it.first to it.second })
        assertEquals(1234L, heard[1].third!!.getLong("long_video_render_start_real_time"))
        assertEquals(-1005, heard[2].third!!.getInt("int_prepare_ret"))
        assertEquals("v", heard[4].third!!.getString("k"))
        // Completion without a looping player core moves the host to the completed state.
        assertEquals(listOf(20003), states)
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

        assertEquals(emptyList<Triple<Int, Int, Bundle?>>(), heard)
        assertEquals(1.0f, reporter.floatReportMap["filter_core_diff_callback"])
    }
}
