package app.shared.core.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valdanor.tormero.network.protocol.home.QueryOptListResp
import ui.pager.FragmentPagerAdapterBase

/**
 * The home pager: one page per category, with the page fragments the caller built in the same
 * order; the tab title is the category's name.
 */
class HomeFragmentAdapter(
    fm: FragmentManager,
    private val categories: List<QueryOptListResp.Opt>,
    private val fragments: List<Fragment>,
) : FragmentPagerAdapterBase(fm) {

    /**
     * The count comes from fragments, so categories must be at least as long, or getPageTitle
     * throws for the extra pages.
     */
    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getPageTitle(position: Int): CharSequence? = categories[position].optName
}
