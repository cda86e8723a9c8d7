/*
 * A ConstraintLayout that ignores the parent's height constraint and forces an exact height
 * computed from its measured width.
 */
package com.valdanor.tormero.home.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class FeedView : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Height is derived from the width with a fixed 186:286 aspect ratio.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Integer math truncates. For example, a width of 372px gives 286*372/186 = 572px of
        // height.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(
                (286 * MeasureSpec.getSize(widthMeasureSpec)) / 186,
                MeasureSpec.EXACTLY
            )
        )
    }
}
