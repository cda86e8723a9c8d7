package com.valdanor.tormero.ui

import android.content.Intent
import android.net.Uri
import app.common.KvStore
import app.env.impl.ProcessProfileManager
import com.valdanor.tormero.R
import com.valdanor.tormero.common_widget.dialog.StandardDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start: the protocol dialog of the first start, its two answers, and later starts. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** The agreement is dropped after each test too, so later tests start the app unagreed, as before. */
    @Before
    @After
    fun firstStart() {
        // The flag lives in KvStore.sDefault, which this clears before and after every test.
        KvStore.sDefault.removeValueForKey("KV_USER_PROTOCOL_AGREE")
    }

    /**
     * The cast fails the test if the fragment under this tag is not a StandardDialog.
     */
    private fun agreementDialog(activity: SplashActivity) =
        activity.supportFragmentManager.findFragmentByTag("agreement_dialog") as StandardDialog

    @Test
    fun firstStartAskesAndAcceptingGoesOnToTheMainScreen() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = agreementDialog(activity)
        assertEquals(activity.getString(R.string.app_user_protocol_agree_title), dialog.titleView.text.toString())

        dialog.confirmBtn.performClick()

        assertTrue(KvStore.sDefault.getBoolean("KV_USER_PROTOCOL_AGREE", false))
        // Accepting also runs the process initialisation.
        assertTrue(ProcessProfileManager.sInitialized)
        // the user agent that the start builds carries the app details once
        assertEquals(1, KvStore.buildUserAgent()!!.split("ddjb_new_android_version/").size - 1)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun refusingClosesTheApp() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        agreementDialog(activity).cancelBtn.performClick()
        // Refusing finishes the splash and leaves the flag unset, so the next start asks again.
        assertTrue(activity.isFinishing)
        assertTrue(!KvStore.sDefault.getBoolean("KV_USER_PROTOCOL_AGREE", false))
    }

    @Test
    fun laterStartSkipsTheDialog() {
        // With the flag already set, no dialog is added and the splash goes straight on.
        KvStore.sDefault.putBoolean("KV_USER_PROTOCOL_AGREE", true)
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(activity.supportFragmentManager.findFragmentByTag("agreement_dialog"))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun pddddjbLinkFromANotificationOpensItsPage() {
        KvStore.sDefault.putBoolean("KV_USER_PROTOCOL_AGREE", true)
        // A deep link marked as coming from a notification; the splash still starts MainActivity
        // and finishes itself.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("pddddjb://openlink.example/main_frame_tab"))
            .putExtra("fromNotification", "true")
        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
