package app.video.controller

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import org.robolectric.Robolectric
import app.video.api.LifecycleCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The controller under a video: attached to the video's frame, it shows the player's progress on a
 * 0 to 1000 seek bar, and the buffered part beside it.
 */
@RunWith(RobolectricTestRunner::class)
class NormalMediaControllerTest {

    /**
     * The position is var so the test can move the player on while the controller runs.
     */
    private class Player(var positionMs: Int, val durationMs: Int, val bufferPercent: Int) : LifecycleCallback {
        override fun getCurrentPosition() = positionMs
        override fun getDuration() = durationMs
        override fun getBufferPercentage() = bufferPercent
    }

    /** The controller under a video frame that is on screen, as the video view's is. */
    private fun attached(player: Player): Pair<NormalMediaController, FrameLayout> {
        // The frame sits in a set-up activity's window, so the updates the controller posts get
        // run.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val frame = FrameLayout(activity)
        activity.setContentView(frame)
        val controller = NormalMediaController(frame.context)
        controller.setPlayer(player)
        controller.attachTo(frame)
        return controller to frame
    }

    @Test
    fun shownControllerFollowsThePlayersProgress() {
        val player = Player(30_000, 120_000, 50)
        val (controller, frame) = attached(player)
        controller.show()
        ShadowLooper.idleMainLooper()

        // attachTo adds the controller's anchor as the frame's first child.
        assertEquals(controller.anchorView, frame.getChildAt(0))
        assertEquals(View.VISIBLE, controller.anchorView.visibility)
        // 30 s of 120 s on a 0–1000 bar gives 30000 * 1000 / 120000 = 250. Half buffered gives
        // 500.
        assertEquals(250, controller.seekBar.progress)
        assertEquals(500, controller.seekBar.secondaryProgress)

        // The updater reposts itself while shown, so the bar moves on with the player.
        player.positionMs = 60_000
        // Moving the main looper 200 ms on lets the reposted updater run again: 60 s of 120 s
        // gives 500.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(500, controller.seekBar.progress)

        controller.release()
        // release removes the anchor from the frame and drops the reference.
        assertEquals(0, frame.childCount)
        assertNull(controller.anchorView)
    }

    @Test
    fun bufferCloseToTheEndShowsFullAndUnknownDurationKeepsProgress() {
        // 80 % of 4 s leaves 800 ms unbuffered, under a second: shown as full.
        val (nearEnd, _) = attached(Player(1_000, 4_000, 80))
        nearEnd.updateProgress()
        // 1000 is the top of the bar.
        assertEquals(1000, nearEnd.seekBar.secondaryProgress)
        // 80 % of 60 s leaves 12 s: shown as it is.
        val (farFromEnd, _) = attached(Player(1_000, 60_000, 80))
        farFromEnd.updateProgress()
        assertEquals(800, farFromEnd.seekBar.secondaryProgress)
        // No duration yet: progress stays where it was.
        val (unknown, _) = attached(Player(1_000, 0, 0))
        unknown.seekBar.progress = 7
        unknown.updateProgress()
        assertEquals(7, unknown.seekBar.progress)
    }

    @Test
    fun timesAreShownAsMinutesOrHours() {
        val (controller, _) = attached(Player(0, 0, 0))
        // Under an hour the format is mm:ss. From an hour it is h:mm:ss, so 3,725,000 ms = 1 h 2
        // min 5 s.
        assertEquals("01:05", controller.formatTime(65_000))
        assertEquals("1:02:05", controller.formatTime(3_725_000))
    }
}
