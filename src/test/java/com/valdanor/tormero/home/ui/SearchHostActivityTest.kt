package com.valdanor.tormero.home.ui

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.common.KvStore
import com.google.gson.JsonParser
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ServedScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.recyclerview.widget.RecyclerView

@RunWith(RobolectricTestRunner::class)
class SearchHostActivityTest {

    @get:Rule
    val screen = ServedScreen("search_host_test") {
        if (it.path.endsWith("/query_goodslist") && it.text().contains("rare")) {
            // no goods found: two recommended ones, shown in two columns
            """{"success":true,"errorCode":0,"result":{"hasMore":false,"searchTips":"no","goodsList":[{"goodsId":31,"goodsName":"Mug"},{"goodsId":32,"goodsName":"Bowl"}]}}"""
        } else if (it.path.endsWith("/query_goodslist") && !it.text().contains("broken")) {
            val keyword = JsonParser().parse(it.text()).asJsonObject["keyword"]?.asString
            """{"success":true,"errorCode":0,"result":{"hasMore":false,"goodsList":[{"goodsId":21,"goodsName":"$keyword teapot","goodsFactPrice":900,"h5Url":"debug?goods=21"}]}}"""
        } else {
            """{"success":false,"errorCode":404,"errorMsg":"not served"}"""
        }
    }

    /** Opens the search page and searches for each keyword in turn, as typed and sent. */
    private fun searchFor(vararg keywords: String): SearchHostActivity {
        val activity = Robolectric.buildActivity(SearchHostActivity::class.java).setup().get()
        screen.waitUntil { activity.findViewById<View>(R.id.etSearch) != null }
        val field = activity.findViewById<EditText>(R.id.etSearch)
        for (keyword in keywords) {
            field.setText(keyword)
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        return activity
    }

    @Test
    fun aSearchedKeywordShowsItsResultsAndJoinsTheHistory() {
        val activity = searchFor("green")

        screen.waitUntil { "green teapot" in screen.texts(activity.findViewById(R.id.flSearchResult)) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flSearchKeyword).visibility)
        assertTrue(KvStore.sDefault.getString("KV_HISTORY_KEYWORD", "")!!.contains("green"))
    }

    @Test
    fun aFailedSearchShowsTheNoResultPageInsteadOfTheList() {
        val activity = searchFor("broken")

        screen.waitUntil { activity.findViewById<View>(R.id.bpvNoResult).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.srlList).visibility)
        assertEquals(listOf("No goods found for this search"), screen.texts(activity.findViewById(R.id.bpvNoResult)))
    }

    @Test
    fun aRepeatedKeywordMovesToTheFrontOfAHistoryOfTen() {
        searchFor("k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", "k11", "k5")

        val history = JsonParser().parse(KvStore.sDefault.getString("KV_HISTORY_KEYWORD", "")).asJsonArray.map { it.asString }
        assertEquals(listOf("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), history)
    }

    @Test
    fun theTwoColumnsOfRecommendationsHaveAGapBetweenThem() {
        val activity = searchFor("rare")
        val list = activity.findViewById<RecyclerView>(R.id.rvList)
        screen.waitUntil { list.findViewHolderForAdapterPosition(1) != null }

        val left = list.findViewHolderForAdapterPosition(0)!!.itemView
        val right = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(left.top, right.top)
        assertTrue("gap from ${left.right} to ${right.left}", right.left > left.right)
    }

    @Test
    fun tappingAResultOpensItsGoodsPage() {
        val activity = searchFor("green")
        val list = activity.findViewById<RecyclerView>(R.id.rvList)
        screen.waitUntil { list.findViewHolderForAdapterPosition(0) != null }

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.valdanor.tormero.debug.ui.DebugActivity", started.component!!.className)
        assertEquals("21", started.getStringExtra("goods"))
    }
}
