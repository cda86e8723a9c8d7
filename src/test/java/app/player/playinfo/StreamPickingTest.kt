package app.player.playinfo

import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicLong

/**
 * The play data handler picks the stream a request plays: H.265 only where the device decodes it,
 * the stream the request's index names, else the one marked default; the level picker's counters
 * keep the low-level picks alternating.
 */
@RunWith(RobolectricTestRunner::class)
class StreamPickingTest {

    private fun stream(url: String, isDefault: Boolean = false): BitStream {
        val builder = BitStream.Builder()
        builder.setPlayUrl(url)
        builder.isDefault = isDefault
        return builder.build()
    }

    private fun request(configure: PlayRequest.Builder.() -> Unit): PlayRequest {
        val builder = PlayRequest.Builder()
        builder.sceneType = 1
        // By default the low stream comes first and is not default; the hd stream is the default,
        // and the single H.265 stream is default.
        builder.h264Streams = listOf(stream("https://v.example.com/low.mp4"), stream("https://v.example.com/hd.mp4", true))
        builder.h265Streams = listOf(stream("https://v.example.com/hd.h265.mp4", true))
        builder.h264RtcStreams = emptyList()
        builder.h265RtcStreams = emptyList()
        // configure runs after these defaults, so each test overrides only what it sets.
        builder.configure()
        return builder.build()
    }

    @Test
    fun h265IsLeftForTheDefaultH264StreamWhereTheDeviceCannotDecodeIt() {
        // No capability cache on this machine: neither hardware nor software HEVC is supported.
        val handler = PlayDataHandler(request { useHwH265 = true })

        // pickUrl answers true when a stream was selected.
        assertTrue(handler.pickUrl(false, false))
        assertEquals("https://v.example.com/hd.mp4", handler.selectedStream!!.url)
        assertFalse(handler.useHwH265Allowed())
        assertFalse(handler.useSwH265Allowed())
    }

    @Test
    fun theRequestsIndexNamesTheStreamAndARequestWithoutStreamsPicksNone() {
        // The builder's player type is the index the request carries.
        val indexed = PlayDataHandler(request { playerType = 0 })
        assertTrue(indexed.pickUrl(false, false))
        assertEquals("https://v.example.com/low.mp4", indexed.selectedStream!!.url)

        val empty = PlayDataHandler(request { h264Streams = emptyList(); h265Streams = emptyList() })
        assertFalse(empty.pickUrl(false, false))
        // With no stream picked, the play url is empty, not null.
        assertEquals("", empty.getPlayUrl())
    }

    @Test
    fun lowLevelCountersAlternateAndLiveScenesCountApart() {
        // The counters are static, so each is replaced here to keep earlier counts out of the
        // expected numbers.
        StreamPicker.defaultCounter = AtomicLong()
        val picker = StreamPicker()
        picker.pickScenarioRep = true
        StreamPicker.matchedCounter = AtomicLong()

        // A low pick moves an even count on, a high pick an odd one; anything else keeps it.
        assertEquals(1L, picker.nextCount(1, 1, true))
        assertEquals(1L, picker.nextCount(1, 1, true))
        assertEquals(2L, picker.nextCount(1, 1, false))
        // A live scene (type 0 or 2) counts on its own counter.
        assertEquals(1L, picker.nextCount(1, 2, true))
        assertSame(StreamPicker.matchedCounter, picker.selectCounter(1, 0))
        assertSame(StreamPicker.defaultCounter, picker.selectCounter(1, 1))
    }
}
