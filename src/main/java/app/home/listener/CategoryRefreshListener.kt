/*
 * Connects the refresh layout to the category fragment: every refresh callback calls refreshList
 * and ignores which layout fired it.
 */
package app.home.listener

import com.valdanor.tormero.home.ui.CategoryFragment
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class CategoryRefreshListener(private val fragment: CategoryFragment) : OnRefreshListener {

    override fun onRefresh(refreshLayout: RefreshLayout) {
        fragment.refreshList()
    }
}
