/*
 * Reloads the personal page on pull-to-refresh by calling the fragment's initData. The refresh
 * layout argument is not used.
 */
package app.personal.observer

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

/**
 * 我的模块 下拉刷新
 */
class RefreshListener(
    @JvmField val fragment: PersonalFragmentV2,
) : OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        fragment.initData()
    }
}
