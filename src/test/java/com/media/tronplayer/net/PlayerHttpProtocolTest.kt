package com.media.tronplayer.net

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player's HTTP input: the player core closes it whether or not its open succeeded. */
@RunWith(RobolectricTestRunner::class)
class PlayerHttpProtocolTest {

    @Test
    fun closingAnInputThatNeverOpenedIsQuiet() {
        PlayerHttpProtocol().close()
    }
}
