package com.dratalix.audio.audioenginesdk.enginesession

import com.dratalix.audio.audioenginesdk.stream.ImRtcBase
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

/**
 * The engine keeps the audio it plays (the far end) in a cache, in the capture's format, for the
 * capture to mix and cancel echo against: the first read after a start is thrown away, later reads
 * come out in order, and a full cache drops its oldest bytes.
 */
@RunWith(RobolectricTestRunner::class)
class AudioEngineSessionTest {

    /**
     * 44.1 kHz stereo, the same format as every frame played in below.
     */
    private val session = AudioEngineSession().apply { setAudioConfig(44100, 2) }

    private fun play(bytes: ByteArray) =
        session.inputAudioFromOtherSource(ImRtcBase.RtcAudioFrame(ByteBuffer.wrap(bytes), bytes.size, 44100, 2, 2, 0))

    /**
     * Null when the cache can't supply all size bytes. A failed read takes nothing.
     */
    private fun read(size: Int): ByteArray? = ByteArray(size).takeIf { session.getOtherSourceAudioData(it, size) }

    @Test
    fun playedAudioIsReadBackInOrderAfterTheFirstRead() {
        play(byteArrayOf(1, 2, 3, 4))
        // The first read after data arrives answers false and throws these four bytes away.
        assertFalse(session.getOtherSourceAudioData(ByteArray(4), 4))

        play(byteArrayOf(5, 6, 7, 8, 9, 10))
        assertArrayEquals(byteArrayOf(5, 6, 7, 8), read(4))
        // Only two bytes are left, so a four-byte read fails and leaves them for the next one.
        assertTrue(read(4) == null)
        assertArrayEquals(byteArrayOf(9, 10), read(2))
    }

    @Test
    fun aFullCacheDropsItsOldestBytes() {
        play(ByteArray(4))
        // Uses up the discarded first read so the cache starts empty.
        read(4)

        // 40960 bytes fill the cache. Four more push out the values 0–3, so the oldest left are 4,
        // 5, 6, 7.
        play(ByteArray(40960) { (it % 100).toByte() })
        play(byteArrayOf(-1, -1, -1, -1))
        assertArrayEquals(byteArrayOf(4, 5, 6, 7), read(4))
    }
}
