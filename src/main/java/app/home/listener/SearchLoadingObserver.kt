/*
 * Copies each observed flag into the fragment's filterList. It also tells the refresh layout there
 * is no more data whenever the flag is false.
 */
package app.home.listener

import androidx.lifecycle.Observer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchResultFragment

class SearchLoadingObserver(val fragment: SearchResultFragment) : Observer<Boolean> {

    override fun onChanged(loading: Boolean) {
        fragment.filterList = loading
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srlList).setNoMoreData(!fragment.filterList)
    }
}
