/*
 * Extends CategoryFragment so that this tab loads in two steps. A refresh asks for the channel
 * config. Each config result goes to the feed adapter, and its keys are sent as one goods query.
 * The goods map that comes back goes to the same adapter, and the list is redrawn. The app bar is
 * hidden, and the refresh layout is kept so its load-more can be finished.
 */
package com.valdanor.tormero.selection.ui

import android.view.View
import app.shared.core.common.util.ObserverWrapper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.CategoryFragment

class SelectionFragment : CategoryFragment() {

    private var smartRefreshLayout: SmartRefreshLayout? = null

    override fun initObserver() {
        super.initObserver()

        viewModel.channelConfig.observe(viewLifecycleOwner, ObserverWrapper {
            // The config list reaches the adapter before the goods query is sent. The keys keep
            // config order, and a null key throws at the !!.
            it.data?.result?.selectionPageConfig?.let { result ->
                feedAdapter.setConfigList(result)
                viewModel.queryChannelGoods(mutableListOf<String>().apply {
                    result.forEach { cate ->
                        add(cate.key!!)
                    }
                }, null, null)
            }
        })

        viewModel.channelGoodsList.observe(viewLifecycleOwner, {
            // Load-more is finished before the event check, so it ends even when the event was
            // already handled or has no goods map.
            smartRefreshLayout?.finishLoadMore()
            // A null from getContentIfNotHandled ends the callback without touching the adapter.
            val resource = it?.getContentIfNotHandled() ?: return@observe
            resource.data?.result?.goodsMap?.let { result ->
                feedAdapter.setGoodsMap(result)
                feedAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun initViews() {
        super.initViews()

        rootView?.apply {
            findViewById<View>(R.id.home_appbar)?.visibility = View.GONE
        }
        // If the layout has no srlList this stays null, and finishLoadMore is skipped.
        smartRefreshLayout = rootView?.findViewById(R.id.srlList)
    }

    override fun refreshList() {
        super.refreshList()

        // The config query starts the chain in initObserver.
        viewModel.queryChannelConfig()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
