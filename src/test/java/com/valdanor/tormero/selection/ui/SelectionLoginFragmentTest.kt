package com.valdanor.tormero.selection.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.common.KvStore
import app.shared.core.home.adapter.HomeFragmentAdapter
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.valdanor.tormero.home.ServedScreen
import com.valdanor.tormero.home.ui.CategoryFragment
import com.valdanor.tormero.selection.R
import com.valdanor.tormero.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.valdanor.tormero.home.R as HomeR

/**
 * The logged-in home tab: three categories served out of priority order, three channel rows of
 * three goods, and eight goods a page named after their category and page.
 */
@RunWith(RobolectricTestRunner::class)
class SelectionLoginFragmentTest {

    @get:Rule
    val screen = ServedScreen("selection_login_test") {
        when {
            // Priorities 1, 9 and 5: the tabs come in falling priority, so optIds 2, 3 and 1 and
            // names 女装, 数码, 精选.
            it.path.endsWith("/query_opt_list") -> """{"success":true,"errorCode":0,"result":[{"optId":1,"optName":"精选","priority":1},
                {"optId":2,"optName":"女装","priority":9},{"optId":3,"optName":"数码","priority":5}]}"""
            it.path.endsWith("/query_channel_config") -> """{"success":true,"errorCode":0,"result":{"selectionPageConfig":[
                {"key":"HOT_SALE","isValid":true},{"key":"DAILY","isValid":true},{"key":"BRAND","isValid":true}]}}"""
            // Each of the three channel keys gets three goods named after it, such as
            // "HOT_SALE-2".
            it.path.endsWith("/query_channel_goodslist") -> """{"success":true,"errorCode":0,"result":{"goodsMap":{""" +
                listOf("HOT_SALE", "DAILY", "BRAND").joinToString(",") { key ->
                    "\"$key\":[" + (1..3).joinToString(",") { """{"goodsId":$it,"goodsName":"$key-$it"}""" } + "]"
                } + "}}}"
            it.path.endsWith("/query_goodslist") -> {
                val request = JsonParser().parse(it.text()).asJsonObject
                // Optid 2, page 1 is named "o2-p1" and its goods "o2-p1-1" to "o2-p1-8"; hasMore
                // stays true, so every page has a next one.
                val page = "o${request["optId"]}-p${request["pageNumber"]}"
                """{"success":true,"errorCode":0,"result":{"hasMore":true,"extraInfoVO":{"listId":"$page"},"goodsList":[""" +
                    (1..8).joinToString(",") { """{"goodsId":$it,"goodsName":"$page-$it"}""" } + "]}}"
            }
            else -> """{"success":false,"errorCode":404,"errorMsg":"not served"}"""
        }
    }

    private lateinit var activity: MainActivity

    /** The page under each tab of the home, once the categories have come. */
    private fun openHome(): List<CategoryFragment> {
        // Stored before the activity is built, so the home opens logged in.
        KvStore.sDefault.putString("KV_DDJB_PASS_ID", "pass-1")
        KvStore.sDefault.putString("KV_DUO_ID", "42")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The pager may not be in the layout yet, and its adapter is set only once the categories
        // arrive.
        screen.waitUntil { activity.findViewById<ViewPager>(R.id.vpHome)?.adapter != null }
        val pages = activity.findViewById<ViewPager>(R.id.vpHome).adapter as HomeFragmentAdapter
        return (0 until pages.count).map { pages.getItem(it) as CategoryFragment }
    }

    private fun goodsOf(page: CategoryFragment) = page.feedAdapter.goodsData.map { it.goodsName }

    @Test
    fun theHomeShowsTheHotSaleRowAndTheNextPageFollowsTheFirst() {
        // The first tab is the highest priority category, optId 2.
        val first = openHome()[0]
        screen.waitUntil { goodsOf(first).size == 8 && "HOT_SALE-2" in screen.texts(first.requireView()) }

        // Scrolled far past the end of the first page, which asks for the next.
        first.requireView().findViewById<RecyclerView>(HomeR.id.rvGrid).scrollBy(0, 100000)

        screen.waitUntil { goodsOf(first).size == 16 }
        // Page 2 follows page 1 in order: 16 goods, o2-p1-1 to o2-p2-8.
        assertEquals((1..2).flatMap { page -> (1..8).map { "o2-p$page-$it" } }, goodsOf(first))
        // The request for the next page carries the first page's listId.
        assertTrue(screen.server.requests.last().text().contains("\"listId\":\"o2-p1\""))
    }

    @Test
    fun eachTabShowsTheGoodsOfItsOwnCategory() {
        val pages = openHome()
        val tabs = activity.findViewById<TabLayout>(R.id.tlHome)
        val pager = activity.findViewById<ViewPager>(R.id.vpHome)

        val titles = pages.indices.map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tabTitle).text }
        assertEquals(listOf("女装", "数码", "精选"), titles)
        // Tab index 0, 1 and 2 hold optIds 2, 3 and 1, in priority order.
        for ((index, optId) in listOf(2, 3, 1).withIndex()) {
            pager.currentItem = index
            screen.waitUntil { goodsOf(pages[index]).isNotEmpty() }
            assertEquals("o$optId-p1-1", goodsOf(pages[index])[0])
        }
    }
}
