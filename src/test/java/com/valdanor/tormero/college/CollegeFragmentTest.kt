package com.valdanor.tormero.college

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.common.KvStore
import app.network.config.DefaultUrlConfig
import app.network.config.UrlConfigDelegate
import app.network.config2.ServerConfig
import com.google.android.material.tabs.TabLayout
import com.tencent.mmkv.MMKV
import com.valdanor.pinduoduo.reporting.LocalServer
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class CollegeFragmentTest {

    private var reply = ""
    private val server = LocalServer { reply }

    @Before
    fun setUp() {
        KvStore.sDefault = MMKV.mmkvWithID("college_fragment_test")
        val base = server.url("/")
        UrlConfigDelegate.delegate = object : ServerConfig by DefaultUrlConfig() {
            override fun getBackupHosts(): String = base
        }
    }

    @After
    fun tearDown() {
        server.stop()
        UrlConfigDelegate.delegate = DefaultUrlConfig()
    }

    private fun logIn() {
        KvStore.sDefault.putString("KV_DDJB_PASS_ID", "pass-1")
        KvStore.sDefault.putString("KV_DUO_ID", "42")
    }

    private fun open(): View {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val page = CollegeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page, "college").commitNow()
        // The catalogs come back on an IO thread and are posted on the main thread.
        val deadline = System.currentTimeMillis() + 10000
        val pager = page.requireView().findViewById<ViewPager>(R.id.college_pager)
        val error = page.requireView().findViewById<View>(R.id.college_error_view)
        while ((pager.adapter!!.count == 0 && error.visibility != View.VISIBLE) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return page.requireView()
    }

    @Test
    fun theCollegePageListsTheCoursesOfEachCatalogFromTheServedCatalogs() {
        logIn()
        // Each catalog is a tab; its children are the recommend section and the course section.
        reply = """{"success":true,"errorCode":0,"result":{"catalogs":[
            {"id":1,"title":"新人","child":[
                {"id":11,"title":"推荐","child":[{"id":111,"title":"第一课","ext":{"clickPvNum":3}}]},
                {"id":12,"title":"课程","child":[{"id":121,"title":"开店","ext":{"clickPvNum":25000}},{"id":122,"title":"推广","ext":{"clickPvNum":9}}]}]},
            {"id":2,"title":"进阶","child":[]}]}}"""

        val view = open()

        val tabs = view.findViewById<TabLayout>(R.id.college_tab)
        assertEquals(listOf("新人", "进阶", "常见问题"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("/network_h5/weak_auth/questions", server.requests.single().path)
        // The first tab's page: the recommend module with its card, the section header, its courses.
        val list = view.findViewById<RecyclerView>(R.id.college_article_list)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        fun text(position: Int, id: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
        val cards = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.college_article_rec_list)
        cards.measure(0, 0)
        cards.layout(0, 0, 1080, 600)
        assertEquals("第一课", cards.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.college_article_rec_article_title).text.toString())
        assertEquals("课程", text(1, R.id.college_article_header_title))
        assertEquals(listOf("开店", "推广"), listOf(text(2, R.id.college_article_title), text(3, R.id.college_article_title)))
        assertEquals(listOf("2.5W", "9"), listOf(text(2, R.id.college_article_view_count), text(3, R.id.college_article_view_count)))
    }

    @Test
    fun aFailedAnswerShowsTheErrorPageAndALoggedOutUserIsAskedToLogIn() {
        logIn()
        reply = """{"success":false,"errorCode":500,"errorMsg":"busy","result":null}"""
        val failed = open()
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.college_error_view).visibility)

        KvStore.sDefault.putString("KV_DUO_ID", "")
        server.requests.clear()
        val loggedOut = open()
        assertEquals(View.VISIBLE, loggedOut.findViewById<View>(R.id.college_not_login_view).visibility)
        assertEquals(View.GONE, loggedOut.findViewById<View>(R.id.college_normal_view).visibility)
        assertTrue(server.requests.isEmpty())
    }
}
