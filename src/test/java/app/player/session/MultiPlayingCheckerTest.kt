package app.player.session

import android.app.Activity
import com.valdanor.pdd_av_fundation.pddplayer.renderv2.view.GLRenderSurfaceViewV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

/** The abnormal-play checker counts a playing session as invisible while none of its render views shows. */
@RunWith(RobolectricTestRunner::class)
class MultiPlayingCheckerTest {

    @Test
    fun aSessionIsInvisibleUntilItsRenderViewIsOnScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val session = PlayerSession(activity, null)
        val ref = WeakReference(session)
        val checker = MultiPlayingChecker.getInstance()
        assertTrue(checker.isInvisible(ref))

        val view = GLRenderSurfaceViewV2(activity)
        session.renderViewV2 = view
        // A render view that is not in a window shows nothing.
        assertTrue(checker.isInvisible(ref))

        activity.setContentView(view)
        assertFalse(checker.isInvisible(ref))
    }

    @Test
    fun aSessionPausedJustAfterItIsMarkedActiveIsNotAContinuousPause() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val session = PlayerSession(activity, null)
        val ref = WeakReference(session)
        val checker = MultiPlayingChecker.getInstance()
        session.postPause()
        checker.markPlayerActive(ref)
        try {
            checker.checkRunnable.run()
            assertEquals(0, checker.continuousPausedCount)
        } finally {
            checker.removePlayer(ref)
        }
    }
}
