package com.dratalix.audio.audioenginesdk.fileplayer

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The sound pool loads sounds under ids from 10001 on, whether or not a load listener is set. */
@RunWith(RobolectricTestRunner::class)
class AESoundPoolTest {

    @Test
    fun aSoundLoadsBeforeAnyLoadListenerIsSet() {
        val pool = AESoundPool()
        pool.createSoundPool(1, 3, 0)
        val sound = File.createTempFile("sound", ".wav").apply { deleteOnExit() }

        assertEquals(10001, pool.load(sound.path, 1))
        assertEquals(10002, pool.load(sound.path + ".missing", 1))
    }
}
