package com.valdanor.tormero.home.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ServedScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopGoodsActivityTest {

    @get:Rule
    val screen = ServedScreen("top_goods_test") {
        // The reply echoes the requested columnId into its ids and goods name, so column 3 is
        // answered with "Hot goods of list 3" and each name shows which column its page asked for.
        val column = JsonParser().parse(it.text()).asJsonObject["columnId"].asInt
        """{"success":true,"errorCode":0,"result":{"hasMore":false,"extraInfoVO":{"listId":"l$column","searchId":"s$column"},
            "goodsList":[{"goodsId":4$column,"goodsName":"Hot goods of list $column"}]}}"""
    }

    @Test
    fun eachHotListShowsTheGoodsServedForItsColumn() {
        val activity = Robolectric.buildActivity(TopGoodsActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.vpHotList)

        screen.waitUntil { "Hot goods of list 1" in screen.texts(pager) }
        // The third page only shows list 3 once its own request, with column 3, has been answered.
        pager.currentItem = 2
        screen.waitUntil { "Hot goods of list 3" in screen.texts(pager) }

        val columns = screen.server.requests.map { JsonParser().parse(it.text()).asJsonObject["columnId"].asInt }
        // Sorted because the pages may ask in any order; exactly one request for each of columns 1
        // to 3 must have gone out.
        assertEquals(listOf(1, 2, 3), columns.sorted())
    }
}
