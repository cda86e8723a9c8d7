package com.valdanor.tormero.college

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.common.KvStore
import app.network.config.ServedApi
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollegeFragmentTest {

    /**
     * The reply is read again for each request, so a test can change it between loads.
     */
    private var reply = ""

    @get:Rule
    val api = ServedApi("college_fragment_test") { reply }

    /**
     * Loading is done once the pager has a page or the error view is shown.
     */
    private fun open(): View = api.open(CollegeFragment()) {
        val pager = it.requireView().findViewById<ViewPager>(R.id.college_pager)
        pager.adapter!!.count > 0 || it.requireView().findViewById<View>(R.id.college_error_view).visibility == View.VISIBLE
    }.requireView()

    @Test
    fun theCollegePageListsTheCoursesOfEachCatalogFromTheServedCatalogs() {
        api.logIn()
        // Each catalog is a tab; its children are the recommend section and the course section.
        reply = """{"success":true,"errorCode":0,"result":{"catalogs":[
            {"id":1,"title":"新人","child":[
                {"id":11,"title":"推荐","child":[{"id":111,"title":"第一课","ext":{"clickPvNum":3}}]},
                {"id":12,"title":"课程","child":[{"id":121,"title":"开店","ext":{"clickPvNum":25000}},{"id":122,"title":"推广","ext":{"clickPvNum":9}}]}]},
            {"id":2,"title":"进阶","child":[]}]}}"""

        val view = open()

        val tabs = view.findViewById<TabLayout>(R.id.college_tab)
        // The two served catalogs come first; the third tab comes from the fragment, not from the
        // reply.
        assertEquals(listOf("新人", "进阶", "常见问题"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Exactly one request is made per open.
        assertEquals("/network_h5/weak_auth/questions", api.server.requests.single().path)
        // The first tab's page: the recommend module with its card, the section header, its courses.
        val list = view.findViewById<RecyclerView>(R.id.college_article_list)
        // The list must be measured and laid out before it binds any rows; until then
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        fun text(position: Int, id: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
        // Row 0 is the recommend module, which holds its cards in a nested list that needs its own
        // layout.
        val cards = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.college_article_rec_list)
        cards.measure(0, 0)
        cards.layout(0, 0, 1080, 600)
        assertEquals("第一课", cards.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.college_article_rec_article_title).text.toString())
        assertEquals("课程", text(1, R.id.college_article_header_title))
        assertEquals(listOf("开店", "推广"), listOf(text(2, R.id.college_article_title), text(3, R.id.college_article_title)))
        // 25000 views are shown as "2.5W"; 9 is shown as it is.
        assertEquals(listOf("2.5W", "9"), listOf(text(2, R.id.college_article_view_count), text(3, R.id.college_article_view_count)))
    }

    @Test
    fun aFailedAnswerShowsTheErrorPageWhoseRetryLoadsAgainAndALoggedOutUserIsAskedToLogIn() {
        api.logIn()
        reply = """{"success":false,"errorCode":500,"errorMsg":"busy","result":null}"""
        val failed = open()
        val error = failed.findViewById<ViewGroup>(R.id.college_error_view)
        assertEquals(View.VISIBLE, error.visibility)
        val shown = (0 until error.childCount).map { error.getChildAt(it) }
            .filterIsInstance<TextView>().filter { it.visibility == View.VISIBLE }
        assertEquals(listOf("Network error, please try again later", "Retry"), shown.map { it.text.toString() })

        reply = """{"success":true,"errorCode":0,"result":{"catalogs":[{"id":1,"title":"新人","child":[]}]}}"""
        // The retry button is the only Button among the shown texts.
        shown.filterIsInstance<Button>().single().performClick()
        api.waitUntil { error.visibility == View.GONE }
        // The retry asks the server again, which makes two requests in all.
        assertEquals(2, api.server.requests.size)
        // One served catalog plus the fixed tab gives two tabs.
        assertEquals(2, failed.findViewById<TabLayout>(R.id.college_tab).tabCount)

        // An empty KV_DUO_ID marks the user as logged out; clearing the requests lets the last
        // check cover only this open.
        KvStore.sDefault.putString("KV_DUO_ID", "")
        api.server.requests.clear()
        val loggedOut = open()
        assertEquals(View.VISIBLE, loggedOut.findViewById<View>(R.id.college_not_login_view).visibility)
        assertEquals(View.GONE, loggedOut.findViewById<View>(R.id.college_normal_view).visibility)
        // The logged-out page never asks the server.
        assertTrue(api.server.requests.isEmpty())
    }
}
