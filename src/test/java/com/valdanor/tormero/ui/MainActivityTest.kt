package com.valdanor.tormero.ui

import com.valdanor.tormero.R
import com.valdanor.tormero.base.vo.TabTag
import com.valdanor.tormero.college.CollegeFragment
import com.valdanor.tormero.home.ServedScreen
import com.valdanor.tormero.personal.ui.PersonalManageFragment
import com.valdanor.tormero.selection.ui.SelectionManageFragment
import com.valdanor.tormero.uikit.widget.tabview.PddTabView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The main screen: its tab bar, opening on the home tab, and a tab's tap showing its page. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val screen = ServedScreen("main_activity_test") { """{"success":false}""" }

    @Test
    fun opensOnTheHomeTabAndATabTapShowsItsPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<PddTabView>(R.id.main_tab_view)
        assertEquals(listOf("首页", "学院", "我的"), screen.texts(tabs.container))
        val pages = activity.supportFragmentManager
        val home = pages.findFragmentByTag(TabTag.HOME.value)
        assertTrue(home is SelectionManageFragment && home.isVisible)

        tabs.getTabView(2).performClick()

        val user = pages.findFragmentByTag(TabTag.USER.value)
        assertTrue(user is PersonalManageFragment && user.isVisible)
        assertFalse(home!!.isVisible)
        assertEquals(TabTag.USER.ordinal, activity.currentTabIndex)

        tabs.getTabView(1).performClick()
        assertTrue(pages.findFragmentByTag(TabTag.COLLEGE.value) is CollegeFragment)
        assertFalse(user!!.isVisible)
    }
}
