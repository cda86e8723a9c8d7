package com.valdanor.tormero.home.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import app.clipboard.ClipboardWatcher
import app.common.KvStore
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager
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

    /**
     * The result of the clipboard query; each test sets it before anything asks the server.
     */
    private var result = ""

    @get:Rule
    val screen = ServedScreen("clipboard_test") {
        if (it.path.endsWith("/goods/query/clipboard")) """{"success":true,"errorCode":0,"result":$result}"""
        else """{"success":false,"errorCode":404,"errorMsg":"not served"}"""
    }

    @Test
    fun aCopiedGoodsLinkShowsTheGoodsWhenTheAppComesForwardAndItsDetailButtonOpensTheLink() {
        result = """{"display":true,"isUrl":true,"isJinbaoGoods":true,"title":"Found in your clipboard",
            "goodsName":"Desk lamp","afterCouponPrice":1990,"couponPrice":"3 off","goodsSign":"s1","link":"debug?from=clip"}"""
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A pass id and duo id stored as the logged-in home tests store them, before the clipboard
        // is read.
        KvStore.sDefault.putString("KV_DDJB_PASS_ID", "pass-1")
        KvStore.sDefault.putString("KV_DUO_ID", "duo-1")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only a copied text needs to be there; what the dialog shows comes from the served
        // result.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://shop.example/goods/1"))

        // the app comes to the front (the process's lifecycle manager may be an earlier test's, so it
        // is handed this activity) and the watcher the main process's start registers hears it
        AppLifecycleManager.instance.onActivityResumed(activity)
        ClipboardWatcher().onAppFront()
        // The dialog is added after the served answer arrives; requireView below would throw
        // before its view exists.
        screen.waitUntil { activity.supportFragmentManager.fragments.any { it is ElbeDexDialog && it.view != null } }

        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ElbeDexDialog>().single().requireView()
        // afterCouponPrice comes in hundredths: 1990 is shown as "19.9".
        assertTrue(screen.texts(dialog).containsAll(listOf("Desk lamp", "19.9", "3 off")))
        dialog.findViewById<TextView>(R.id.tv_view_detail).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The served link "debug?from=clip" opens a screen whose "from" extra carries its query
        // value.
        assertEquals("clip", started.getStringExtra("from"))
    }

    @Test
    fun copiedTextThatTheServerDoesNotShowOpensNothing() {
        result = """{"display":false,"isUrl":false,"keyword":"lamp"}"""
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // The result is shown straight from the copied text, without the watcher or the app coming
        // forward.
        runBlocking { showClipboardResult(activity, "lamp") }
        screen.waitUntil { true }

        // The clipboard query is the only request, and a result with display false adds no
        // fragment.
        assertEquals(1, screen.server.requests.size)
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }
}
