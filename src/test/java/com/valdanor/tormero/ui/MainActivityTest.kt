package com.valdanor.tormero.ui

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import com.valdanor.app_upgrade.AppUpgradeImpl
import com.valdanor.app_upgrade.AppUpgradeImplTest
import com.valdanor.core.config.Configuration
import com.valdanor.pinduoduo.upgrade.UpgradeManager
import com.valdanor.pinduoduo.upgrade.UpgradeState
import com.valdanor.tormero.R
import com.valdanor.tormero.base.vo.TabTag
import com.valdanor.tormero.college.CollegeFragment
import com.valdanor.tormero.home.ServedScreen
import com.valdanor.tormero.personal.ui.PersonalManageFragment
import com.valdanor.tormero.selection.ui.SelectionManageFragment
import com.valdanor.tormero.uikit.widget.tabview.PddTabView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The main screen: its tab bar, opening on the home tab, and a tab's tap showing its page; the
 * new-user guide's popup and the upgrade offer that it shows.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Each path answers from a local server: the popup query returns whatever popups holds when it
     * is asked, the upgrade check always offers build 99999 as 9.9.9, and every other path gets a
     * failed reply.
     */
    @get:Rule
    val screen = ServedScreen("main_activity_test") {
        when (it.path) {
            "/network_h5/auth/popups/query/pop_window_info" -> popups
            "/api/app/v1/upgrade" -> """{"build_no":99999,"version":"9.9.9","silence":"Never","upgrade_type":"Normal"}"""
            else -> """{"success":false}"""
        }
    }

    /**
     * By default no popup is due, so a test sees the guide popup only after setting this before
     * building the activity.
     */
    private var popups = """{"success":false}"""

    @Test
    fun opensOnTheHomeTabAndATabTapShowsItsPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<PddTabView>(R.id.main_tab_view)
        assertEquals(listOf("首页", "学院", "我的"), screen.texts(tabs.container))
        val pages = activity.supportFragmentManager
        val home = pages.findFragmentByTag(TabTag.HOME.value)
        // The tab bar lists three tabs in this order, and the page tagged HOME is the one visible
        // at start.
        assertTrue(home is SelectionManageFragment && home.isVisible)

        // Index 2 is the USER tab, as the ordinal check below confirms.
        tabs.getTabView(2).performClick()

        val user = pages.findFragmentByTag(TabTag.USER.value)
        assertTrue(user is PersonalManageFragment && user.isVisible)
        // The page that was showing stops being visible once another tab is tapped.
        assertFalse(home!!.isVisible)
        assertEquals(TabTag.USER.ordinal, activity.currentTabIndex)

        tabs.getTabView(1).performClick()
        assertTrue(pages.findFragmentByTag(TabTag.COLLEGE.value) is CollegeFragment)
        assertFalse(user!!.isVisible)
    }

    @Test
    fun aDueNewUserGuidePopupShowsAndItsConfirmOpensTheGuideOverTheMainScreen() {
        popups = """{"success":true,"errorCode":0,"result":{"popupWindow":true,"type":5}}"""
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pages = activity.supportFragmentManager
        // The popup comes from a network reply after setup, so the test waits for the dialog
        // fragment instead of checking right away.
        screen.waitUntil { pages.findFragmentByTag("NewUserGuidePopup") != null }

        (pages.findFragmentByTag("NewUserGuidePopup") as DialogFragment).dialog!!
            .findViewById<View>(R.id.new_user_guide_popup_btn_guide).performClick()

        screen.waitUntil { screen.server.requests.any { it.path == "/network_h5/auth/popups/callback" } }
        // Once the callback is seen, idling the main looper runs the work queued behind it before
        // the fragments are checked.
        shadowOf(Looper.getMainLooper()).idle()
        val callback = screen.server.requests.first { it.path == "/network_h5/auth/popups/callback" }
        // The reply names popup type 5, the type the query returned; confirming reports action 1.
        assertEquals("""{"popupsType":5,"action":1}""", callback.text())
        assertTrue(pages.findFragmentByTag("NewUserGuideFragment")!!.isVisible)
        assertNull(pages.findFragmentByTag("NewUserGuidePopup"))
        // Back goes to the guide, which closes; the main screen stays.
        activity.onBackPressed()
        screen.waitUntil { pages.findFragmentByTag("NewUserGuideFragment") == null }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aNewVersionOfferedAtStartShowsItsDialogOnTheMainScreen() {
        // The upgrade client is pointed at the local server, and the finally below resets
        // Configuration so later tests do not keep this host.
        AppUpgradeImplTest.host = screen.server.url("")
        Configuration.getInstance().init(AppUpgradeImplTest.UpgradeHostConfig::class.java)
        try {
            val app = RuntimeEnvironment.getApplication()
            val upgrade = AppUpgradeImpl.getInstance(app)
            // no main screen up yet and nothing kept (the upgrade is one per process)
            upgrade.dismissDialog()
            upgrade.pendingUpgradeInfo = null
            UpgradeManager.getInstance(app).init(UpgradeState(upgrade, null, null))
            // as the start does once the device id is known
            UpgradeManager.getInstance(app).upgradeInfo!!.setForceUpgrade(false)
            // The offer is fetched in the background and held as pending until a main screen shows
            // it.
            screen.waitUntil { upgrade.pendingUpgradeInfo != null }

            Robolectric.buildActivity(MainActivity::class.java).setup().get()

            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            assertTrue(screen.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("9.9.9") })
            // Showing the dialog clears the pending offer.
            assertNull(upgrade.pendingUpgradeInfo)
        } finally {
            Configuration.getInstance().init(null)
        }
    }
}
