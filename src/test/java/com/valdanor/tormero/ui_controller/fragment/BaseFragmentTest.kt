package com.valdanor.tormero.ui_controller.fragment

import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {

    /**
     * The page is built with "10001", and its pageId must start with that value followed by an
     * underscore.
     */
    class ListeningPage : BaseFragment("10001") {
        val received = ArrayList<String>()

        /**
         * Returning true makes BaseFragment register the page with the default EventBus; the test
         * shows it is unregistered once the page is removed.
         */
        override fun isEventListener() = true

        @Subscribe
        fun onEvent(event: String) {
            received.add(event)
        }
    }

    @Test
    fun aListeningPageHearsEventsWhileItLivesAndCarriesAPageIdFromItsSn() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = ListeningPage()
        activity.supportFragmentManager.beginTransaction().add(page, "page").commitNow()

        EventBus.getDefault().post("first")
        // commitNow removes the page synchronously, so "second" is posted only after the page has
        // stopped listening.
        activity.supportFragmentManager.beginTransaction().remove(page).commitNow()
        EventBus.getDefault().post("second")

        assertEquals(listOf("first"), page.received)
        assertTrue(page.pageId.startsWith("10001_"))
    }
}
