/*
 * Builds a tab pager from the view model's option list. On SUCCESS the options are sorted, and one
 * child fragment is made per option. The children are bound to a ViewPager through
 * HomeFragmentAdapter and shown as styled TabLayout tabs. The pager then replaces the blank page.
 * Until a SUCCESS arrives, the blank page stays up, because LOADING, ERROR and EXCEPTION do
 * nothing. Token status changes are passed on to every child built so far.
 */
package com.valdanor.tormero.selection.ui

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.shared.core.common.util.ObserverWrapper
import app.shared.core.home.adapter.HomeFragmentAdapter
import android.graphics.Color
import app.obtedor.util.PapmUtils
import com.valdanor.tormero.network.vo.Status
import app.home.listener.MessageListClickListener
import app.home.listener.OptPriorityComparator
import app.home.listener.SearchEntryClickListener
import app.shared.core.selection.support.TabSelectListener
import com.google.android.material.tabs.TabLayout
import com.valdanor.tormero.home.ui.CategoryFragment
import com.valdanor.tormero.home.viewmodel.HomeViewModel
import com.valdanor.tormero.network.protocol.home.QueryOptListResp
import com.valdanor.tormero.selection.R
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.ui_controller.activity.BasePageActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.BlankPageView

class SelectionLoginFragment : BaseFragment() {

    /**
     * categories and fragments are parallel lists, so one index means one tab in both. Both are
     * cleared and rebuilt on each SUCCESS.
     */
    private val categories = mutableListOf<QueryOptListResp.Opt>()
    private val fragments = mutableListOf<BaseFragment>()
    /**
     * Assigned only in the SUCCESS branch, so reading it before the first success throws.
     */
    private lateinit var homeFragmentAdapter: HomeFragmentAdapter
    /**
     * The factory builds HomeViewModel with its no-argument constructor. viewModels keeps that
     * instance for this fragment across configuration changes.
     */
    private val viewModel by viewModels<HomeViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeViewModel() as T
        }
    }

    override fun onTokenStatusChanged(tokenStatus: TokenStatus) {
        // Before the first SUCCESS the list is empty, so nothing is passed on.
        if (isActivityGone()) return
        fragments.forEach {
            it.onTokenStatusChanged(tokenStatus)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.selection_fragment_select_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The query is sent before the observer attaches. LiveData hands the latest value to the
        // observer once it is active.
        viewModel.queryOptList()

        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener(SearchEntryClickListener(this))
        requireView().findViewById<LinearLayout>(R.id.ll_home_message).setOnClickListener(MessageListClickListener(this))

        // This pager/blank-page state holds until a SUCCESS swaps it.
        requireView().findViewById<ViewPager>(R.id.vpHome).visibility = View.GONE
        requireView().findViewById<BlankPageView>(R.id.bpvNoGoods).visibility = View.VISIBLE
        viewModel.optList.observe(viewLifecycleOwner, ObserverWrapper {
            when (it.status) {
                Status.LOADING -> {
                }
                Status.ERROR, Status.EXCEPTION -> {
                }
                Status.SUCCESS -> {
                    categories.clear()
                    // Tabs follow the order given by OptPriorityComparator. The !! throws if a SUCCESS carries
                    // null data.
                    categories.addAll(it.data!!.result!!.sortedWith(OptPriorityComparator()))

                    // For example, three sorted options give a SelectionFragment at index 0 and
                    // CategoryFragments at 1 and 2. A new adapter is then built around these
                    // lists.
                    fragments.clear()
                    for (index in categories.indices) {
                        // Index 0 always gets a SelectionFragment and every other index a
                        // CategoryFragment. Each one's argument is the category of its own tab.
                        val fragment = if (index == 0) SelectionFragment() else CategoryFragment()
                        val bundle = Bundle()
                        bundle.putParcelable("EXTRA_KEY_CATEGORY_INFO", categories[index])
                        fragment.arguments = bundle
                        fragments.add(fragment)
                    }

                    homeFragmentAdapter = HomeFragmentAdapter(childFragmentManager, categories, fragments);
                    requireView().findViewById<ViewPager>(R.id.vpHome).run {
                        // Keeps one page on each side of the current one alive.
                        offscreenPageLimit = 1
                        adapter = homeFragmentAdapter
                    }
                    // The tabs are made from the pager's adapter. getTabAt may return null, and
                    // the safe calls below then skip that tab.
                    requireView().findViewById<TabLayout>(R.id.tlHome).setupWithViewPager(requireView().findViewById(R.id.vpHome))
                    for (index in 0 until categories.size) {
                        val tab = requireView().findViewById<TabLayout>(R.id.tlHome).getTabAt(index)
                        tab?.setCustomView(R.layout.home_layout_tab)
                        val title = tab?.customView?.findViewById<TextView>(R.id.tabTitle)
                        title?.text = categories[index].optName
                        // Every title is first set to 14dip. Index 0 is then raised to 16dip and
                        // marked selected, to match the pager starting on page 0.
                        title?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                        if (index == 0) {
                            title?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
                            title?.isSelected = true
                        }
                    }

                    requireView().findViewById<TabLayout>(R.id.tlHome).addOnTabSelectedListener(TabSelectListener())
                    requireView().findViewById<ViewPager>(R.id.vpHome).visibility = View.VISIBLE
                    requireView().findViewById<BlankPageView>(R.id.bpvNoGoods).visibility = View.GONE
                }
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // The status bar turns white only on becoming visible with rootView set. Becoming hidden
        // changes nothing here.
        if (rootView != null) {
            if (isVisibleToUser) {
                (activity as? BasePageActivity)?.let { PapmUtils.changeStatusBarColorInt(it, Color.WHITE, true) }
            }
        }
    }
}
