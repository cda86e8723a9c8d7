/*
 * Bolds the label of a tab when it is selected and, when it is deselected, puts back the typeface
 * the CustomTabLayout holds as selectedTypeface; tabs whose custom view is not an
 * AppCompatTextView are left alone.
 */
package app.home.holder

import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.tabs.TabLayout
import com.valdanor.tormero.home.ui.widget.CustomTabLayout

class BoldTabListener(val tabLayout: CustomTabLayout) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        val tabView = tab?.customView
        if (tabView is AppCompatTextView) {
            // Passing the current typeface with BOLD keeps its family and only adds the bold
            // style.
            tabView.setTypeface(tabView.typeface, Typeface.BOLD)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val tabView = tab?.customView
        if (tabView is AppCompatTextView) {
            tabView.setTypeface(tabLayout.selectedTypeface)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
