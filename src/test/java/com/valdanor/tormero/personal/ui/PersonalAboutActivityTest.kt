package com.valdanor.tormero.personal.ui

import android.view.View
import android.widget.TextView
import com.valdanor.pinduoduo.appcore.app.AppInfo
import com.valdanor.tormero.personal.R
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonalAboutActivityTest {

    // an upgrade offer in an earlier test may have turned the red point on
    @Before
    @After
    fun resetRedPoint() {
        // Reset after as well, so a test that turns it on leaves it off for the next.
        PersonalFragmentV2.aboutRedPoint = false
    }

    @Test
    fun theAboutPageShowsTheVersionAndOffersTheUpdateOnlyWhenOneWaits() {
        // Built with the red point off: the latest-version note shows and the update button is
        // hidden.
        val latest = Robolectric.buildActivity(PersonalAboutActivity::class.java).setup().get()
        assertEquals(
            latest.getString(R.string.personal_about_version_formatted, AppInfo.getVersionName()),
            latest.findViewById<TextView>(R.id.tv_personal_about_version).text.toString()
        )
        assertEquals(View.VISIBLE, latest.findViewById<View>(R.id.tv_personal_about_latest_version).visibility)
        assertEquals(View.GONE, latest.findViewById<View>(R.id.personal_about_go_to_update).visibility)

        // Set before building a second activity; the assertions read only that new one.
        PersonalFragmentV2.aboutRedPoint = true
        val waiting = Robolectric.buildActivity(PersonalAboutActivity::class.java).setup().get()
        assertEquals(View.GONE, waiting.findViewById<View>(R.id.tv_personal_about_latest_version).visibility)
        assertEquals(View.VISIBLE, waiting.findViewById<View>(R.id.personal_about_go_to_update).visibility)
    }
}
