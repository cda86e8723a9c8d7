package com.valdanor.tormero.common_widget.dialog

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StandardDialogTest {

    @Test
    fun aTwoButtonDialogShowsOncePerTagAndConfirmRunsItsListenerThenCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = activity.supportFragmentManager
        var confirmed = 0
        val builder = StandardDialog.Builder().setTitle("Terms").setConfirmText("Agree").setCancelText("Refuse")
        builder.confirmListener = View.OnClickListener { confirmed++ }

        builder.showDialog(manager, "protocol")
        val dialog = manager.findFragmentByTag("protocol") as StandardDialog
        // Showing it a second time under the same tag keeps the first dialog instead of adding
        // another.
        builder.showDialog(manager, "protocol")
        assertSame(dialog, manager.findFragmentByTag("protocol"))
        assertEquals("Terms", dialog.titleView.text.toString())
        // The content view stays hidden when no content text is set.
        assertEquals(View.GONE, dialog.contentView.visibility)
        // The divider between the buttons shows when there are two buttons.
        assertEquals(View.VISIBLE, dialog.btnDividerView.visibility)

        dialog.confirmBtn.performClick()
        // The dismiss is posted to the main looper, so the fragment is removed only once the
        // looper has run.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, confirmed)
        assertNull(manager.findFragmentByTag("protocol"))
    }

    @Test
    fun aTapOutsideLeavesADialogThatIsNotToCloseOnIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = activity.supportFragmentManager
        val kept = StandardDialog.Builder().setTitle("Kept").setConfirmText("OK")
        // Only outside taps are turned off here; back still cancels this dialog.
        kept.cancelableOutside = false
        kept.showDialog(manager, "kept")
        // the start's agreement: not cancelable, outside taps left as they are
        val agreement = StandardDialog.Builder().setTitle("Terms").setConfirmText("Agree")
        // A dialog that is not cancelable is kept on an outside tap as well.
        agreement.isCancelable = false
        agreement.showDialog(manager, "agreement")

        for (tag in listOf("kept", "agreement")) {
            val dialog = (manager.findFragmentByTag(tag) as StandardDialog).dialog!!
            // The outside tap is sent at (0, 0) with no meta state.
            dialog.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(tag, dialog.isShowing)
        }
    }
}
