package app.player.playinfo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The play info's stream lists become the streams the player picks from. */
@RunWith(RobolectricTestRunner::class)
class PlayInfoParserTest {

    @Test
    fun playUrlStreamsKeepTheirUrlHostAndDefaultMark() {
        // One stream is parsed for each entry in the JSON list.
        val streams = PlayInfoParser(HashMap()).parseStreamsByPlayUrl(
            """[{"playUrl":"https://v.example.com/a.mp4?dshft=1","resolution":"default","bitrate":800,"width":720},
               {"playUrl":"","resolution":"default"},
               {"playUrl":"https://w.example.com/b.mp4","resolution":"hd"}]"""
        )
        // An entry without a url is left out.
        assertEquals(2, streams.size)
        val first = streams[0]
        assertEquals("https://v.example.com/a.mp4?dshft=1", first.playUrl)
        // url is the playUrl with its query kept, and host is only the host part.
        assertEquals(first.playUrl, first.url)
        assertEquals("v.example.com", first.host)
        assertEquals(800, first.bitrate)
        // The resolution "default" marks a stream as default; "hd" does not.
        assertTrue(first.isDefault)
        assertFalse(streams[1].isDefault)
    }
}
