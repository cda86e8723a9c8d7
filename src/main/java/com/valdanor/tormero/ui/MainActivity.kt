package com.valdanor.tormero.ui

import com.valdanor.tormero.selection.ui.SelectionManageFragment
import com.valdanor.tormero.college.CollegeFragment
import com.valdanor.tormero.personal.ui.PersonalManageFragment
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.callback.IntPairListener
import app.event.ChangeMainFrameTabEvent
import app.splash.ui.BaseFragmentClickListener
import app.splash.ui.CommissionInfoObserver
import app.splash.ui.CommissionPopupObserver
import app.splash.ui.MainTokenListener
import app.splash.ui.ProtocolSignObserver
import app.splash.ui.UserCenterClickListener
import app.tabview.listener.TabClickListener
import app.tabview.model.TabItemInfo
import com.valdanor.router.annotation.Route
import com.valdanor.tormero.R
import com.valdanor.tormero.base.vo.TabTag
import com.valdanor.tormero.home.dialog.commitment_letter.CommitmentLetterDialog
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.tabview.PddTabView
import com.valdanor.tormero.uikit.widget.tabview.TabItemView
import com.valdanor.tormero.ui.widget.NewUserGuidePopup
import com.valdanor.pinduoduo.upgrade.UpgradeManager
import com.valdanor.tormero.viewmodel.MainViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: a bottom tab bar over one page per tab, the top bar's search and user center
 * buttons, the commission card and its popup, the mall protocol signing, and the token listener
 * that starts push on the first token, the new-user guide's popup, and the upgrade offer, which
 * shows its dialog here. Tab indexes are the ordinals of [TabTag] (0 is home).
 */
@Route("main_frame_tab")
class MainActivity : BaseActivity(), PddTabView.TabListener, IntPairListener,
    CommitmentLetterDialog.SignMallProtocolCallBack {

    /** A bottom tab: its tag, title and the page it shows. */
    class MainTab(val tag: TabTag, val titleRes: Int, val page: () -> BaseFragment)

    val viewModel: MainViewModel by lazy {
        ViewModelProvider(this).get(MainViewModel::class.java)
    }

    /** The [TabTag] ordinal of the tab shown now. */
    var currentTabIndex = 0

    lateinit var tabView: PddTabView

    private val tokenListener = MainTokenListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        findViewById<android.view.View>(R.id.nav_search).setOnClickListener(BaseFragmentClickListener(this))
        findViewById<android.view.View>(R.id.nav_user).setOnClickListener(UserCenterClickListener(this))
        tabView = findViewById(R.id.main_tab_view)
        tabView.setTabListener(this)
        // Clicks give a bar position; it is mapped to its TabTag ordinal, which is what
        // onTabSelected takes.
        tabView.onTabClickListener = PddTabView.OnTabClickListener { position ->
            onTabSelected(TABS[position].tag.ordinal)
        }
        TABS.forEachIndexed { position, tab ->
            val info = TabItemInfo()
            info.title = getString(tab.titleRes)
            // Here index and count take drawable ids, and icon and description take colour
            // strings.
            info.index = R.drawable.main_tab_selected
            info.count = R.drawable.main_tab_normal
            info.icon = "#E02E24"
            info.description = "#58595B"
            tabView.tabItems.add(info)
            val item = TabItemView(this)
            item.setData(info)
            item.setOnClickListener(TabClickListener(tabView, position))
            // Width 0 with weight 1 gives each tab an equal share of the bar; -1 is MATCH_PARENT
            // height.
            tabView.container.addView(item, android.widget.LinearLayout.LayoutParams(0, -1, 1f))
        }

        viewModel.commissionCardInfo.observe(this, CommissionInfoObserver<Any>(this))
        viewModel.signMallProtocol.observe(this, ProtocolSignObserver(this))
        viewModel.commissionCardPopup.observe(this, CommissionPopupObserver<Any>(this))
        viewModel.newUserGuidePopup.observe(this) { resource ->
            if (resource?.status === Status.SUCCESS && resource.data?.result?.popupWindow == true) {
                NewUserGuidePopup().show(supportFragmentManager, "NewUserGuidePopup")
            }
        }
        // Removed again in onDestroy; the two calls must stay paired.
        IUserManagerService.getService().registerUserStatusListener(tokenListener)
        EventBus.getDefault().register(this)

        // Must come after tabView is assigned, because onTabSelected updates it. Without the
        // extra, home opens.
        onTabSelected(intent.getIntExtra(EXTRA_TAB_INDEX, TabTag.HOME.ordinal))
        viewModel.queryCommissionCardInfo()
        viewModel.queryNewUserGuidePopup()
        // An offer kept while no screen could show it shows now; later ones show here at once.
        UpgradeManager.getInstance(application).upgradeInfo?.tryShowInActivity(this, null)
    }

    /** Back goes first to the new-user guide over the main screen, which closes itself. */
    override fun onBackPressed() {
        // Back is consumed when the captcha page, or a fragment under this tag, answers
        // isLoginRequired true; otherwise the default handling runs.
        val guide = supportFragmentManager.findFragmentByTag("NewUserGuideFragment") as BaseFragment?
        if (backToCaptchaPage() || guide?.isLoginRequired() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // tryShowInActivity may have shown this dialog over this activity, so it is dismissed
        // here.
        UpgradeManager.getInstance(application).upgradeInfo?.dismissDialog()
        EventBus.getDefault().unregister(this)
        IUserManagerService.getService().unregisterUserStatusListener(tokenListener)
        super.onDestroy()
    }

    /** Shows the tab whose [TabTag] has this ordinal; an index without a tab is ignored. */
    override fun onTabSelected(tabIndex: Int) {
        // Converts the ordinal to a bar position; the two differ if TABS skips or reorders tags.
        val position = TABS.indexOfFirst { it.tag.ordinal == tabIndex }
        if (position < 0) {
            return
        }
        val tag = TABS[position].tag.value
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Only pages in the container are hidden, so dialogs and other fragments are left alone.
        for (page in manager.fragments) {
            if (page.tag != tag && page.id == R.id.container) {
                transaction.hide(page)
            }
        }
        var page: Fragment? = manager.findFragmentByTag(tag)
        // A tab's page is created once and then found again by tag, so it keeps its state between
        // switches.
        if (page == null) {
            page = TABS[position].page()
            transaction.add(R.id.container, page, tag)
        } else {
            transaction.show(page)
        }
        // Committed now, so the page exists for setCurrentFragment; allowing state loss lets an
        // event switch tabs after the state is saved.
        transaction.commitNowAllowingStateLoss()
        setCurrentFragment(page as BaseFragment)
        currentTabIndex = tabIndex
        tabView.selectedIndex = position
        // Every tab view is updated, so exactly one shows as selected.
        for (i in TABS.indices) {
            tabView.getTabView(i).setStatus(i == position)
        }
    }

    /** A popup was taken (1) or closed (0): the server is told, by the popup's type. */
    override fun onPair(first: Int, second: Int) {
        viewModel.popupCallBack(first, second)
    }

    override fun onProtocolSigned() {
        viewModel.signMallProtocol(MALL_PROTOCOL_AGREE_TYPE)
    }

    /**
     * Delivered on the main thread, because onTabSelected commits fragment transactions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeMainFrameTab(event: ChangeMainFrameTabEvent) {
        onTabSelected(event.type)
    }

    companion object {
        const val EXTRA_TAB_INDEX = "tab_index"

        /** The agree type of the mall protocol the commitment letter signs. */
        const val MALL_PROTOCOL_AGREE_TYPE = 1

        /** Set once push and the notification channel were set up, on the first token. */
        @JvmField
        var notificationChannelCreated = false

        /** The bottom tabs, in bar order: home, college and user. */
        val TABS: List<MainTab> = listOf(
            MainTab(TabTag.HOME, R.string.main_tab_home) { SelectionManageFragment() },
            MainTab(TabTag.COLLEGE, R.string.main_tab_college) { CollegeFragment() },
            MainTab(TabTag.USER, R.string.main_tab_user) { PersonalManageFragment() }
        )
    }
}
