package app.module.core.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ui.pager.FragmentPagerAdapterBase

/**
 * The hot-list pager: one page per list, titled in the same order.
 */
class TopGoodsAdapter(
    fm: FragmentManager,
    private val titles: List<String>,
    private val fragments: List<Fragment>,
) : FragmentPagerAdapterBase(fm) {

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
