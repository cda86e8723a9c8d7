package app.ui.toast.task

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import app.thread.ThreadUtils
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import ui.widget.Toasts

/**
 * Toasts from anywhere in the app: on the main thread, with the application as their context.
 */
object ToastUtil {

    @JvmStatic
    fun showToast(message: String?) {
        // Null or empty text shows no toast at all.
        if (message.isNullOrEmpty()) {
            return
        }
        // Uses the application context, not an activity, so a toast can outlive the page that
        // asked for it.
        onMain { Toast.makeText(CommandCommands.application, message, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun showToastRes(@StringRes messageId: Int) {
        // getString throws for an id that names no string resource.
        showToast(CommandCommands.application.getString(messageId))
    }

    /** The app's own toast frame with white text, placed by gravity (e.g. Gravity.CENTER). */
    @JvmStatic
    fun showCustomToast(message: String, gravity: Int, duration: Int) {
        showDrawableToast(message, null, gravity, duration)
    }

    /** The app's own toast frame with an icon above the text. */
    @JvmStatic
    fun showDrawableToast(message: String, icon: Drawable?, gravity: Int, duration: Int) {
        onMain {
            Toasts.makeToast(CommandCommands.application, message, icon, null, Color.WHITE, duration, gravity).show()
        }
    }

    private fun onMain(show: () -> Unit) {
        // On the main thread the toast shows at once. From any other thread it is posted, so it
        // appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show()
        } else {
            ThreadUtils.postToMain { show() }
        }
    }
}
