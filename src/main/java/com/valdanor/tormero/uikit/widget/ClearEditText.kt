package com.valdanor.tormero.uikit.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * A text field with a clear button at its end, shown while it has focus and text; a tap on the
 * button empties the field.
 */
class ClearEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val clearIcon: Drawable? =
        ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)?.apply {
            // 16dp in pixels: at density 2.75 this gives 44. The bounds must be set here because
            // setCompoundDrawables draws with the bounds the drawable already has.
            val size = (16 * resources.displayMetrics.density).toInt()
            setBounds(0, 0, size, size)
        }

    private fun updateClearIcon() {
        val icons = compoundDrawables
        val show = hasFocus() && !text.isNullOrEmpty()
        // Only the end slot changes; the start, top and bottom drawables are put back as they
        // were. With no icon resource, clearIcon is null and nothing shows.
        setCompoundDrawables(icons[0], icons[1], if (show) clearIcon else null, icons[3])
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateClearIcon()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The icon is read from the end slot, so it is null whenever the button is hidden.
        val icon = compoundDrawables[2]
        // Only the release counts, and only at x past the icon's left edge. Earlier events of the
        // gesture still go to super. Emptying the text hides the icon through onTextChanged.
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingRight - icon.bounds.width()
        ) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
