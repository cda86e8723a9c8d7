/*
 * Supplies one fragment per top-level option, with a page title taken from its optName.
 */
package app.search.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valdanor.tormero.home.ui.CategoryFragment
import com.valdanor.tormero.home.ui.FeatureFragment
import com.valdanor.tormero.network.protocol.home.QueryOptListResp
import ui.pager.FragmentPagerAdapterBase

class TabPagerAdapter(fm: FragmentManager, tabList: List<QueryOptListResp.Opt>) : FragmentPagerAdapterBase(fm) {

    val topOpts  = tabList

    override fun getCount(): Int {
        return topOpts.size
    }
    override fun getItem(position: Int): Fragment {
        // Position 0 gets a FeatureFragment and every later position gets a CategoryFragment, each
        // built from the option at that position.
        val fragment = if(position == 0){
            FeatureFragment(topOpts[position])
        }else{
            CategoryFragment(topOpts[position])
        }
        // The arguments carry the position as TRACK_FEED_ID, a fixed TRACK_FRAGMENT_TYPE of 0, and
        // the option itself as a parcelable.
        val bundle = Bundle()
        bundle.putInt("TRACK_FEED_ID", position)
        bundle.putInt("TRACK_FRAGMENT_TYPE", 0)
        bundle.putParcelable("EXTRA_KEY_CATEGORY_INFO", topOpts[position])
        fragment.arguments = bundle
        return fragment
    }


    override fun getPageTitle(position: Int): CharSequence? {
        return topOpts[position].optName
    }

}
