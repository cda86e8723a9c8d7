package app.core.main.home.view

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.valdanor.tormero.home.ui.LoadMoreFragment

/**
 * The load-more page's pull: it loads the next page of the list.
 */
class RefreshListener(private val fragment: LoadMoreFragment) : OnRefreshListener {

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The refresh indicator is finished right after asking, not when the page arrives.
        fragment.loadNextPage()
        (refreshLayout as? SmartRefreshLayout)?.finishRefresh()
    }
}
