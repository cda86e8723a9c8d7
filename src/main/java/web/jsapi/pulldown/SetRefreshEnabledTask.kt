/*
 * A Runnable that applies one enabled flag to a SmartRefreshLayout, setting both the view's
 * enabled state and its refresh switch.
 */
package web.jsapi.pulldown

import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * @Description 设置下拉刷新
 */
class SetRefreshEnabledTask(
    private val refreshLayout: SmartRefreshLayout,
    private val enabled: Boolean
) : Runnable {

    override fun run() {
        refreshLayout.setEnabled(enabled)
        refreshLayout.setEnableRefresh(enabled)
    }
}
