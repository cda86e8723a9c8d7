package app.ui.popup

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.home.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DimPopupWindowTest {

    @Test
    fun buildInflatesTheLayoutAndHandsItToTheCallback() {
        var ready: View? = null
        // run sets the builder's properties, and build's result is the value of the block.
        val popup = DimPopupWindow.PopupBuilder().run {
            context = RuntimeEnvironment.getApplication()
            layoutRes = R.layout.home_search_goods_filter_layout
            build(object : DimPopupWindow.ContentViewCallback {
                override fun onContentViewReady(contentView: View) {
                    ready = contentView
                }
            })
        }
        // The callback has received the popup's own view by the time build returns.
        assertSame(popup.contentView, ready)
        assertTrue(popup.contentView.findViewById<View>(R.id.etLowestPrice) is EditText)
        assertTrue(popup.contentView.findViewById<View>(R.id.rv_recommend) is RecyclerView)
        // These views show that the app's real filter layout was inflated.
        assertEquals("Reset", popup.contentView.findViewById<android.widget.TextView>(R.id.tvReset).text.toString())
    }

    @Test(expected = IllegalArgumentException::class)
    fun buildWithoutLayoutOrViewThrows() {
        // Neither a layout nor a view is given, so build rejects it with IllegalArgumentException.
        DimPopupWindow.PopupBuilder().run {
            context = RuntimeEnvironment.getApplication()
            build(object : DimPopupWindow.ContentViewCallback {
                override fun onContentViewReady(contentView: View) {}
            })
        }
    }
}
