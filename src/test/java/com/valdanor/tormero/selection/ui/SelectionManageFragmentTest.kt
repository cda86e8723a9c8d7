package com.valdanor.tormero.selection.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.KvStore
import com.valdanor.tormero.home.ServedScreen
import com.valdanor.tormero.services.usermanager.TokenStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectionManageFragmentTest {

    @get:Rule
    val screen = ServedScreen("selection_manage_test") { answer(it.path) }

    private fun answer(path: String): String = when {
        path.endsWith("/query_opt_list") ->
            """{"success":true,"errorCode":0,"result":[{"optId":1,"optName":"Picks","priority":1}]}"""
        path.endsWith("/query_goodslist") ->
            """{"success":true,"errorCode":0,"result":{"hasMore":true,"goodsList":[{"goodsId":11,"goodsName":"Tea cup","goodsFactPrice":1200}]}}"""
        path.endsWith("/query_channel_config") ->
            """{"success":true,"errorCode":0,"result":{"selectionPageConfig":[{"key":"hot","title":"Hot now","isValid":true}]}}"""
        path.endsWith("/query_channel_goodslist") ->
            """{"success":true,"errorCode":0,"result":{"goodsMap":{"hot":[{"goodsId":12,"goodsName":"Kettle"}]}}}"""
        else -> """{"success":false,"errorCode":404,"errorMsg":"not served"}"""
    }

    /** Shows the home tab in a new activity. */
    private fun showHome(): SelectionManageFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val home = SelectionManageFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        return home
    }

    @Test
    fun theHomeTabOfALoggedInUserListsTheServedGoodsAndTheChannelRow() {
        KvStore.setDuoId("8")
        KvStore.setDdjbPassId("tok")
        val home = showHome()

        screen.waitUntil { screen.texts(home.requireView()).containsAll(listOf("Picks", "Tea cup", "Hot now")) }

        assertTrue(screen.server.requests.any { it.path.endsWith("/query_goodslist") && it.text().contains("\"optId\":1") })
    }

    @Test
    fun aLoggedOutUserSeesTheLoggedOutPageInstead() {
        KvStore.setDuoId("")
        val home = showHome()

        val shown = home.childFragmentManager.fragments.filter { !it.isHidden }
        assertEquals(listOf(SelectionUnLoginFragment::class.java), shown.map { it.javaClass })
    }

    @Test
    fun loggingOutWhileTheTabIsShownSwapsInTheLoggedOutPage() {
        KvStore.setDuoId("8")
        KvStore.setDdjbPassId("tok")
        val home = showHome()

        KvStore.setDuoId("")
        home.onTokenCleared(TokenStatus.LOGOUT)

        val shown = home.childFragmentManager.fragments.filter { !it.isHidden }
        assertEquals(listOf(SelectionUnLoginFragment::class.java), shown.map { it.javaClass })
    }

    @Test
    fun comingBackFromTheBackStackKeepsOnePairOfPagesWithOneShown() {
        KvStore.setDuoId("")
        val home = showHome()
        val manager = home.parentFragmentManager
        manager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        manager.executePendingTransactions()

        manager.popBackStackImmediate()

        val children = home.childFragmentManager.fragments
        assertEquals(2, children.size)
        assertEquals(listOf(SelectionUnLoginFragment::class.java), children.filter { !it.isHidden }.map { it.javaClass })
    }
}
