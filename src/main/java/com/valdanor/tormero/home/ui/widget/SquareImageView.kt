/*
 * An image view that always measures as a square, sized from the width constraint.
 */
package com.valdanor.tormero.home.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquareImageView : AppCompatImageView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed as the height spec too, so any layout_height is ignored. An
        // exact 200px width yields a 200px height constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
