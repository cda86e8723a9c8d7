package com.valdanor.tormero.personal.ui.commission_card.dialog

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.common.KvStore
import com.tencent.mmkv.MMKV
import com.valdanor.pinduoduo.arch.foundation.Foundation
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.event.dispatch.EventDispatcher2
import com.valdanor.pinduoduo.event.dispatch.EventHandler
import com.valdanor.pinduoduo.event.dispatch.EventResponse
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.uikit.widget.tabview.PddTabView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class CommissionCardDialogTest {

    class TabHost : BaseActivity(), PddTabView.TabListener {
        val selected = ArrayList<Int>()

        override fun onTabSelected(tabIndex: Int) {
            selected.add(tabIndex)
        }
    }

    @Test
    fun theCardShowsItsRatioAndItsDetailOpensTheUserTab() {
        // The click events go out with the app's common parameters, as after the app's start.
        CommandCommands.application = RuntimeEnvironment.getApplication()
        KvStore.sDefault = MMKV.mmkvWithID("commission_card_test")
        Foundation.init(RuntimeEnvironment.getApplication()) { "test-device" }
        val sent = Collections.synchronizedList(ArrayList<String>())
        EventDispatcher2.eventHandler = EventHandler { request, callback ->
            sent.add(request.eventTag)
            callback.onResponse(EventResponse(200, "{\"success\":true}"))
        }
        val host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        val dialog = CommissionCardDialog().apply { arguments = Bundle().apply { putInt("ratio_int", 125) } }
        dialog.show(host.supportFragmentManager, "commission_card")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()

        // The ratio comes in thousandths.
        assertEquals("12.5%", view.findViewById<TextView>(R.id.personal_commission_card_dialog_sub_title_value).text.toString())
        view.findViewById<View>(R.id.personal_commission_card_dialog_detail_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(4), host.selected)
        // The click is reported with the next batch of events.
        for (i in 0 until 120) {
            if (sent.any { it.contains("page_el_sn=4859819") }) break
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            Thread.sleep(20)
        }
        assertTrue(sent.any { it.contains("page_el_sn=4859819") })
        assertNull(host.supportFragmentManager.findFragmentByTag("commission_card"))
    }
}
