package com.valdanor.tormero.new_user_guide

import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.widget.TextView
import app.route.target.RealRouter
import com.valdanor.pinduoduo.event.SentEvents
import com.valdanor.tormero.ui.NewPageActivity
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewUserGuideFragmentTest {

    @Test
    fun theGuideWalksThroughItsThreeTipsAndTheLastOneClosesIt() {
        val events = SentEvents("new_user_guide_test")
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // commitNow, so the guide's view exists before the first step reads it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, NewUserGuideFragment(), "guide").commitNow()

        val labels = ArrayList<String>()
        for (step in 0 until 3) {
            // Looked up again on every step, since a click may replace or remove the guide.
            val next = activity.supportFragmentManager.findFragmentByTag("guide")!!.requireView()
                .findViewById<TextView>(R.id.new_user_guide_next_btn)
            // The label is read before its click changes it.
            labels.add(next.text.toString())
            next.performClick()
            // Runs the work the click posted, so the next label is in place.
            shadowOf(Looper.getMainLooper()).idle()
        }

        // The first two labels count steps alike; the third, different one closes the guide.
        assertEquals(listOf("下一步(1/3)", "下一步(2/3)", "知道了(3/3)"), labels)
        assertNull(activity.supportFragmentManager.findFragmentByTag("guide"))
        // Each step's click is reported.
        assertTrue(events.awaitElements(4859816))
    }

    @Test
    fun openedByItsRouteTheGuideClosedByBackTakesItsPageAlong() {
        val app = RuntimeEnvironment.getApplication()
        (PlaybackStateCompatApi21.buildRouter("new_user_guide") as RealRouter).go(app)
        val activity = Robolectric.buildActivity(NewPageActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The route's page hosts the guide as its fragment.
        assertTrue(activity.fragment is NewUserGuideFragment)

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        // Back on the guide finishes the page that hosts it.
        assertTrue(activity.isFinishing)
    }
}
