/*
 * Adds a checked state to an image view, so a state-list drawable can show a different image when
 * it is checked. setChecked and toggle change the flag only on a real change, then call
 * refreshDrawableState. That call makes onCreateDrawableState merge state_checked into the
 * drawable state.
 */
package com.valdanor.tormero.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

/**
 * desc 支持Checked的无文案Button
 */
class CheckableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {
    private var checked = false

    companion object {
        val CHECKED_STATE_SET = intArrayOf(
                android.R.attr.state_checked
        )
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that mergeDrawableStates has room for the single entry in
        // CHECKED_STATE_SET.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        isChecked = !checked
    }
}
