/*
 * Builds toasts from a custom inflated layout: an optional left icon, the message in the given
 * color at 15sp with a capped width, and placement by the given gravity. On Android 7.1 devices
 * that RomOsUtil flags, it reaches the toast's private TN object through reflection and swaps TN's
 * handler for SafeHandlerWrapper. The wrapper forwards each message to the original handler and
 * logs exceptions instead of letting them propagate.
 */
package ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi
import com.valdanor.core.log.Logger
import com.valdanor.tormero.uikit.R
import com.valdanor.pinduoduo.basekit.util.RomOsUtil
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import java.lang.reflect.Field

object Toasts {

    @JvmStatic
    fun makeToast(context: Context, message: CharSequence, leftIcon: Drawable?, rightIcon: Drawable?, @ColorInt textColor: Int, duration: Int, gravity: Int): Toast {
        // A stock toast supplies the window handling; its view is replaced with the inflated
        // layout below.
        val toast = Toast.makeText(context, "", duration)
        @SuppressLint("InflateParams")
        val inflate = SensitiveApi.getSystemService(context, "layout_inflater").let { it as LayoutInflater }.inflate(R.layout.ui_toast_layout, null)
        inflate.background = ContextCompat.getDrawable(CommandCommands.appContext, R.drawable.ui_toast_frame)
        val imageView = inflate.findViewById<ImageView>(R.id.iv_toast_icon)
        if (leftIcon != null) {
            imageView.background = leftIcon
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
        }
        val textView = inflate.findViewById<TextView>(R.id.tv_toast_content)
        textView.text = message
        textView.setTextColor(textColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // Caps the text at 270dp converted to pixels, for example 540 px at density 2.0, so long
        // messages wrap.
        textView.maxWidth = (270 * context.resources.displayMetrics.density).toInt()
        toast.view = inflate
        toast.setGravity(gravity, 0, 0)
        // Wrap the toast's internal handler so exceptions thrown while showing it are logged instead of crashing
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && RomOsUtil.isAffectedRom()) {
            // Each reflective lookup yields null when the field is absent, so the handler swap is
            // skipped quietly rather than failing.
            val ttFiled: Field? = try {
                Toast::class.java.getDeclaredField("mTN").apply { isAccessible = true }
            } catch (e: NoSuchFieldException) {
                null
            }
            if (ttFiled != null) {
                val tnClazz: Class<*> = ttFiled.type
                val delegateField: Field? = try {
                    tnClazz.getDeclaredField("mHandler").apply { isAccessible = true }
                } catch (e: NoSuchFieldException) {
                    null
                }
                if (delegateField != null) {
                    // Reads TN's current handler and replaces it with a wrapper around it; any
                    // failure here is logged and leaves the toast as built.
                    try {
                        val tnObj = ttFiled.get(toast)
                        val delegateHandler = delegateField[tnObj] as Handler
                        val safeHandler = SafeHandlerWrapper(delegateHandler)
                        delegateField.set(tnObj, safeHandler)
                    } catch (e: Exception) {
                        Logger.e("PddToast", "hack onException", Log.getStackTraceString(e))
                    }
                }
            }
        }
        return toast
    }


    /**
     * Built with the no-arg Handler constructor, so it binds to the calling thread's looper; it
     * catches Exception only, so Errors still propagate.
     */
    class SafeHandlerWrapper(val delegate: Handler) : Handler() {
        override fun dispatchMessage(msg: Message) {
            try {
                delegate.dispatchMessage(msg)
            } catch (e: Exception) {
                Logger.e("PddToast.SafelyHandlerWrapper", "dispatchMessage onException", Log.getStackTraceString(e))
            }
        }
    }
}
