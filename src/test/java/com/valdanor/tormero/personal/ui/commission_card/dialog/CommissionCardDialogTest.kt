package com.valdanor.tormero.personal.ui.commission_card.dialog

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.valdanor.pinduoduo.event.SentEvents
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommissionCardDialogTest {

    /**
     * The dialog's host, recording every tab it is asked to select.
     */
    class TabHost : BaseActivity(), PddTabView.TabListener {
        val selected = ArrayList<Int>()

        override fun onTabSelected(tabIndex: Int) {
            selected.add(tabIndex)
        }
    }

    @Test
    fun theCardShowsItsRatioAndItsDetailOpensTheUserTab() {
        val events = SentEvents("commission_card_test")
        val host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        // 125 thousandths is shown as "12.5%".
        val dialog = CommissionCardDialog().apply { arguments = Bundle().apply { putInt("ratio_int", 125) } }
        dialog.show(host.supportFragmentManager, "commission_card")
        // Runs the show transaction so the dialog's view exists.
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()

        // The ratio comes in thousandths.
        assertEquals("12.5%", view.findViewById<TextView>(R.id.personal_commission_card_dialog_sub_title_value).text.toString())
        view.findViewById<View>(R.id.personal_commission_card_dialog_detail_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The detail button selects tab 4 once.
        assertEquals(listOf(4), host.selected)
        // The click is reported with the next batch of events.
        assertTrue(events.awaitElements(4859819))
        // The click also dismisses the dialog.
        assertNull(host.supportFragmentManager.findFragmentByTag("commission_card"))
    }
}
