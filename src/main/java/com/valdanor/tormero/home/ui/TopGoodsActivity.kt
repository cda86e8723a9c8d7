/*
 * Shows three ranked hot-goods lists, each a HotListFragment paged by a ViewPager and labelled by
 * a tab strip. onCreate fills titles and fragments in matching order, hands both to
 * TopGoodsAdapter, links the tab layout to the pager and gives each tab a custom title view. It
 * registers a UserStatusListener with the user-manager service in onCreate, and onDestroy
 * unregisters that same instance.
 */
package com.valdanor.tormero.home.ui

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import app.obtedor.util.PapmUtils
import app.module.core.home.adapter.TopGoodsAdapter
import app.shared.core.selection.support.TabSelectListener
import app.module.core.home.listener.UserStatusListener
import com.valdanor.tormero.home.R
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.router.annotation.Route
import kotlinx.android.synthetic.main.home_activity_top_goods.*

@Route("top_goods")
class TopGoodsActivity : BaseActivity() {

    // Index i here pairs with index i of titles; both lists are filled once in onCreate before the
    // adapter reads them.
    private val fragments: MutableList<BaseFragment> = ArrayList()

    private val titles: MutableList<String> = ArrayList()

    private lateinit var topGoodsAdapter: TopGoodsAdapter

    // Kept so onDestroy can unregister the exact instance registered in onCreate; null again after
    // teardown.
    private var userStatusListener: UserStatusListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity_top_goods)
        val statusBarColor = Color.parseColor("#FFE02E24")
        //设置状态栏颜色
        PapmUtils.changeStatusBarColorInt(this, statusBarColor, false)

        titles.add(getString(R.string.home_hot_list_real_time))
        titles.add(getString(R.string.home_hot_list_revenue))
        titles.add(getString(R.string.home_hot_list_today_sales))
        // Sort types 1, 2 and 3 follow the title order above, so tab 0 shows sort type 1.
        fragments.add(createHotListFragment(1))
        fragments.add(createHotListFragment(2))
        fragments.add(createHotListFragment(3))

        topGoodsAdapter = TopGoodsAdapter(supportFragmentManager, titles, fragments)

        vpHotList.adapter = topGoodsAdapter
        // With three pages this is 2, so every page stays created whichever page is shown.
        vpHotList.offscreenPageLimit = fragments.size - 1
        tlHotList.setupWithViewPager(vpHotList)
        val tabCount = titles.size
        // Tabs exist only after setupWithViewPager, so this loop must follow it; getTabAt can
        // return null, hence the safe calls.
        for (i in 0 until tabCount) {
            val tab = tlHotList.getTabAt(i)
            tab?.setCustomView(R.layout.home_layout_tab)
            val tabTitle = tab?.customView?.findViewById<TextView>(R.id.tabTitle)
            tabTitle?.text = titles[i]
            tabTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            // Tab 0 starts selected at 16sp and the rest at 14sp, matching the pager's first page.
            if (i == 0) {
                tabTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                tabTitle?.isSelected = true
            }
        }
        tlHotList.addOnTabSelectedListener(TabSelectListener())

        ivBack.setOnClickListener { finish() }

        val listener = UserStatusListener(this)
        userStatusListener = listener
        IUserManagerService.getService()
            .registerUserStatusListener(listener)
    }

    override fun onDestroy() {
        userStatusListener?.let {
            IUserManagerService.getService().unregisterUserStatusListener(it)
        }
        userStatusListener = null
        super.onDestroy()
    }

    // The sort type travels in the arguments bundle, so the fragment still has it after being
    // recreated.
    private fun createHotListFragment(sortType: Int): BaseFragment {
        val args = Bundle()
        args.putInt("EXTRA_KEY_HOT_LIST_SORT_TYPE", sortType)
        val fragment = HotListFragment()
        fragment.arguments = args
        return fragment
    }
}
