package app.shared.core.selection.support

import android.util.TypedValue
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.valdanor.tormero.selection.R

/**
 * The home tabs' title grows to 16dp and is marked selected when its tab is chosen, and goes back
 * to 14dp when another tab is, as the tabs are first laid out.
 */
class TabSelectListener : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Tabs without the custom title view are left as they are.
        val title = tab?.customView?.findViewById<TextView>(R.id.tabTitle) ?: return
        // The size is set in dip, so it does not follow the user's font scale.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
        title.isSelected = true
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val title = tab?.customView?.findViewById<TextView>(R.id.tabTitle) ?: return
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
        title.isSelected = false
    }

    /**
     * Choosing the tab that is already selected changes nothing.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
