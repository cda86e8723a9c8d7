package app.home.holder

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.widget.HomeCircleTextSwitcher

class CircleTextViewFactory(val switcher: HomeCircleTextSwitcher?) : ViewSwitcher.ViewFactory {

    override fun makeView(): View {
        val textView = TextView(switcher?.context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        textView.setTextColor(textView.resources.getColor(R.color.home_item_58595B))
        textView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        textView.maxLines = 1
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.gravity = Gravity.CENTER_VERTICAL
        // Both children share the switcher as their click listener, so a tap is handled the same
        // whichever text is showing.
        textView.setOnClickListener(switcher)
        return textView
    }
}
