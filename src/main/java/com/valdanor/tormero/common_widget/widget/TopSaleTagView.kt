package com.valdanor.tormero.common_widget.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A goods' top tag: its image, its text and a question mark that opens the tag's page.
 * GoodsTagBinder fills and shows them.
 */
class TopSaleTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val ivImg = ImageView(context)
    val tvText = TextView(context)
    val ivQuestion = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 12 dp in pixels, truncated; for example, density 2.75 gives 33.
        val iconSize = (12 * resources.displayMetrics.density).toInt()
        // Only the question mark gets its image here. ivImg and tvText stay empty until
        // GoodsTagBinder fills them.
        ivQuestion.setImageResource(android.R.drawable.ic_menu_help)
        addView(ivImg, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(tvText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(ivQuestion, LayoutParams(iconSize, iconSize))
    }
}
