package com.dratalix.audio.audioenginesdk.recorder

import android.media.AudioFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The engine's capture reads the microphone frame by frame (1024 samples) on its own thread and
 * hands each frame to its listener; a muted capture hands on silence.
 */
@RunWith(RobolectricTestRunner::class)
class AEAudioCaptureHelperTest {

    /**
     * Blocking queue: the listener runs on the capture thread while the test waits in poll.
     */
    private val frames = LinkedBlockingQueue<ByteArray>()
    private val helper = AEAudioCaptureHelper(
        AudioConfiguration.Builder().setFrequency(16000).setChannelCount(1)
            .setAudioChannel(AudioFormat.CHANNEL_IN_MONO).build()
    ) { data, size, _ -> frames.add(ByteArray(size) { data.get(it) }) }

    init {
        // Every shadow microphone read is filled with 7, so zeros can only come from muting.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                audioData.fill(7, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })
    }

    @After
    fun tearDown() {
        // The capture thread is stopped before its shadow source is removed.
        helper.stop()
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun microphoneFramesReachTheListenerAndMutingSilencesThem() {
        helper.start()
        val frame = frames.poll(10, TimeUnit.SECONDS)!!
        // 1024 samples of 2 bytes in mono make 2048 bytes.
        assertEquals(2048, frame.size)
        assertTrue(frame.all { it == 7.toByte() })

        helper.setMute(true)
        frames.clear()
        // A frame read before the mute may still arrive. It is skipped, and the next one is
        // checked.
        frames.poll(10, TimeUnit.SECONDS)
        assertTrue(frames.poll(10, TimeUnit.SECONDS)!!.all { it == 0.toByte() })
    }
}
