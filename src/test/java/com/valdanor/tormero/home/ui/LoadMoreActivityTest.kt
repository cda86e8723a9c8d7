package com.valdanor.tormero.home.ui

import android.content.Intent
import android.view.View
import com.google.gson.JsonParser
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ServedScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoadMoreActivityTest {

    @get:Rule
    val screen = ServedScreen("load_more_test") {
        // The reply depends on the first channel key of the request; any key other than DAILY_PUSH
        // gets an empty goods map.
        val key = JsonParser().parse(it.text()).asJsonObject["channelKeys"].asJsonArray[0].asString
        if (key == "DAILY_PUSH") {
            """{"success":true,"errorCode":0,"result":{"goodsMap":{"DAILY_PUSH":[{"goodsId":31,"goodsName":"Rice cooker"}]}}}"""
        } else {
            """{"success":true,"errorCode":0,"result":{"goodsMap":{}}}"""
        }
    }

    /**
     * The page reads its channel key and title from these extras.
     */
    private fun open(key: String) = Robolectric.buildActivity(
        LoadMoreActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), LoadMoreActivity::class.java)
            .putExtra("key", key).putExtra("title", "Daily picks")
    ).setup().get()

    @Test
    fun aChannelsPageListsTheGoodsServedUnderItsKey() {
        val activity = open("DAILY_PUSH")

        screen.waitUntil { "Rice cooker" in screen.texts(activity.findViewById(R.id.rvGrid)) }
        val request = JsonParser().parse(screen.server.requests.single().text()).asJsonObject
        // The first load asks for page 1.
        assertEquals(1, request["pageNumber"].asInt)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bpvNoGoods).visibility)
    }

    @Test
    fun loadingMoreAsksForTheNextPage() {
        val activity = open("DAILY_PUSH")
        screen.waitUntil { "Rice cooker" in screen.texts(activity.findViewById(R.id.rvGrid)) }

        // The single LoadMoreFragment asks for the next page.
        activity.supportFragmentManager.fragments.filterIsInstance<LoadMoreFragment>().single().loadNextPage()

        screen.waitUntil { screen.server.requests.size == 2 }
        // The second request asks for page 2.
        assertEquals(2, JsonParser().parse(screen.server.requests[1].text()).asJsonObject["pageNumber"].asInt)
    }

    @Test
    fun aChannelWithoutGoodsShowsTheBlankPage() {
        // ROU_DAN has no goods in the reply, which leads to the blank page.
        val activity = open("ROU_DAN")

        screen.waitUntil { activity.findViewById<View>(R.id.bpvNoGoods).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvGrid).visibility)
        assertEquals(listOf("No goods here yet"), screen.texts(activity.findViewById(R.id.bpvNoGoods)))
    }
}
