/*
 * Base for fragment-state pager adapters that returns each instantiated page as a Fragment and
 * overrides destroyItem with an empty body, so the superclass's removal of pages leaving the pager
 * is skipped.
 */
package ui.pager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class FragmentPagerAdapterBase : FragmentStatePagerAdapter {

    constructor(fm: FragmentManager) : super(fm)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position) as Fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Intentionally empty: page fragments are not destroyed here
    }

}
