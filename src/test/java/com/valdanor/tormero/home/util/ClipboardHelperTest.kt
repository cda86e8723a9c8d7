package com.valdanor.tormero.home.util

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ServedScreen
import com.valdanor.tormero.home.dialog.ElbeDexDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClipboardHelperTest {

    private var result = ""

    @get:Rule
    val screen = ServedScreen("clipboard_test") {
        if (it.path.endsWith("/goods/query/clipboard")) """{"success":true,"errorCode":0,"result":$result}"""
        else """{"success":false,"errorCode":404,"errorMsg":"not served"}"""
    }

    @Test
    fun aCopiedGoodsLinkShowsTheGoodsAndItsDetailButtonOpensTheLink() {
        result = """{"display":true,"isUrl":true,"isJinbaoGoods":true,"title":"Found in your clipboard",
            "goodsName":"Desk lamp","afterCouponPrice":1990,"couponPrice":"3 off","goodsSign":"s1","link":"debug?from=clip"}"""
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        runBlocking { showClipboardResult(activity, "https://shop.example/goods/1") }
        screen.waitUntil { activity.supportFragmentManager.fragments.any { it is ElbeDexDialog && it.view != null } }

        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ElbeDexDialog>().single().requireView()
        assertTrue(screen.texts(dialog).containsAll(listOf("Desk lamp", "19.9", "3 off")))
        dialog.findViewById<TextView>(R.id.tv_view_detail).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("clip", started.getStringExtra("from"))
    }

    @Test
    fun copiedTextThatTheServerDoesNotShowOpensNothing() {
        result = """{"display":false,"isUrl":false,"keyword":"lamp"}"""
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        runBlocking { showClipboardResult(activity, "lamp") }
        screen.waitUntil { true }

        assertEquals(1, screen.server.requests.size)
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }
}
