package com.valdanor.tormero.uikit.widget.dialog

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valdanor.tormero.uikit.R
import com.valdanor.tormero.uikit.widget.dialog.impl.StandardAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StandardAlertDialogTest {

    @Test
    fun aDialogShownAgainAfterItWasDismissedShowsItsTextInTheNewDialog() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val alert = StandardAlertDialog.Builder(activity).setTitle("Clipboard").build()
        alert.show(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        alert.dismiss()
        shadowOf(Looper.getMainLooper()).idle()

        alert.show(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(alert.dialog!!.isShowing)
        assertEquals("Clipboard", alert.dialog!!.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
