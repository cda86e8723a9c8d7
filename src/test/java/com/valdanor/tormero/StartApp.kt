package com.valdanor.tormero

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: starts the app as the launcher does (the Application and the
 * launcher activity named by the manifest) and prints each screen it shows, with its visible texts
 * and dialogs; where a dialog asks, the user's confirm is pressed, and the next screen is followed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The launch intent names the launcher activity from the manifest.
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var screens = 0
        // The post-increment caps the loop at three screens: counts 0, 1 and 2 pass and 3 stops
        // it.
        while (intent != null && screens++ < 3) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
                .asSubclass(Activity::class.java), intent).setup().get()
            println("screen: ${activity.javaClass.name}")
            texts(activity.window.decorView).forEach { println("  text: $it") }
            // Only dialog fragments whose dialog is actually showing are printed and confirmed.
            val dialogs = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
                ?.filterIsInstance<DialogFragment>()?.filter { it.dialog?.isShowing == true }.orEmpty()
            for (dialog in dialogs) {
                println("  dialog: ${dialog.tag}")
                texts(dialog.dialog!!.window!!.decorView).forEach { println("    text: $it") }
                // A dialog without a confirm button is left open.
                dialog.dialog!!.findViewById<View>(
                    R.id.common_widget_standard_dialog_btn_confirm)?.performClick()
            }
            // When no activity was started, the intent is null and the loop ends.
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    /**
     * A hidden view drops its whole subtree, and blank texts are skipped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
