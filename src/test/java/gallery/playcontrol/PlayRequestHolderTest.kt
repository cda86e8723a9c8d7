package gallery.playcontrol

import android.graphics.Bitmap
import app.player.engine.PlayerController
import app.player.listener.ReceiverGroup
import app.player.listener.ReceiverListener
import app.player.playinfo.PlayRequest
import media.player.param.ParamHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The gallery hands a video's url to the player as a one-stream play request. */
@RunWith(RobolectricTestRunner::class)
class PlayRequestHolderTest {

    /**
     * A player that records each prepare request; every other call does nothing or returns zero or
     * null.
     */
    private class RecordingPlayer : PlayerController {
        val requests = mutableListOf<PlayRequest>()
        override fun prepare(request: PlayRequest) {
            requests.add(request)
        }
        override fun setPlayerListener(listener: ReceiverListener?) {}
        override fun invokeParams(flags: Int, params: ParamHolder) = 0
        override fun setFlags(flags: Int) {}
        override fun removeFlags(flags: Int) {}
        override fun setInfoListener(group: ReceiverGroup?) {}
        override fun getCurrentFrame(): Bitmap? = null
        override fun getCurrentPosition() = 0L
        override fun getDuration() = 0L
        override fun isPlaying() = false
        override fun pause() {}
        override fun release() {}
        override fun seekTo(pos: Long) {}
        override fun start() {}
    }

    @Test
    fun aSourceBecomesAOneStreamDefaultRequestAndAnEmptyOneNone() {
        val player = RecordingPlayer()
        val holder = PlayRequestHolder(player)
        holder.scene = "goods_detail"

        // An empty source sends no request to the player.
        SetSourceIfPresentConsumer("").accept(holder)
        assertTrue(player.requests.isEmpty())

        SetSourceIfPresentConsumer("https://v.example.com/a.mp4").accept(holder)
        val request = player.requests.single()
        // The holder's scene becomes the request's businessId.
        assertEquals("goods_detail", request.businessId)
        // The url arrives as exactly one H.264 stream, and that stream is marked default.
        val stream = request.h264Streams!!.single()
        assertEquals("https://v.example.com/a.mp4", stream.url)
        assertTrue(stream.isDefault)
    }
}
