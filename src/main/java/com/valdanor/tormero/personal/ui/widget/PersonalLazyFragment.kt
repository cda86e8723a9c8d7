/*
 * Defers building the personal page until it first becomes visible. onCreateView returns a
 * FrameLayout holding only a ViewStub. The real layout is inflated inside setUserVisibleHint, once
 * the view exists and no load has happened. onViewCreated handles both orders of events: it
 * replays a visibility hint that came before the view, or re-observes view models when a kept root
 * view is reused. The code casts itself to PersonalFragmentV2, so it only works as that subclass.
 */
package com.valdanor.tormero.personal.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView

import core.app.module.base.util.common.NetworkUtils
import core.app.module.personal.ui.BindVipObserver
import core.app.module.personal.ui.EquityLevelObserver
import core.app.module.personal.ui.IvPersonalNotVerifiedClick
import core.app.module.personal.ui.IvPersonalVerifiedClick
import core.app.module.personal.ui.MineInfoObserver
import core.app.module.personal.ui.PersonalAboutClick
import core.app.module.personal.ui.PersonalBindBankCardClick
import core.app.module.personal.ui.PersonalFeedbackClick
import core.app.module.personal.ui.PersonalMessageClick
import core.app.module.personal.ui.PersonalNoviceTutorialClick
import core.app.module.personal.ui.PersonalSettingClick
import core.app.module.personal.ui.PersonalShowEquityLevelClick
import core.app.module.personal.ui.PersonalUserInfoRightArrowClick
import core.app.module.personal.ui.RedeemFormObserver
import core.app.module.personal.ui.RefreshListenerHelper
import core.app.module.personal.ui.ScrollChangeListenerImp
import core.app.module.personal.ui.UnreadCountObserver
import core.app.module.personal.ui.binder.PersonalViewBinder
import core.app.module.personal.ui.controller.PersonalViewController

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.personal.ui.PersonalFragmentV2
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.ui_controller.activity.BasePageActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.ObservableScrollView
import com.valdanor.tormero.uikit.widget.PddRefreshHeader
import com.valdanor.pinduoduo.logger.Log

/**
 * 个人页懒加载 Fragment，首次对用户可见时才填充布局
 */
abstract class PersonalLazyFragment : BaseFragment() {
    /**
     * Gates the load, because viewStub is only initialized in onCreateView.
     */
    var viewCreated = false
    /**
     * Makes stub inflation and listener wiring happen once per fragment instance; it is never
     * reset, even when the view is destroyed.
     */
    var hasLoaded = false

    /**
     * Placeholder for the real layout; being lateinit, reading it before onCreateView throws.
     */
    lateinit var viewStub: ViewStub

    /**
     * When the base class still holds rootView, it is returned as is, so a recreated view keeps
     * the already inflated layout instead of getting a new stub.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = rootView
        if (contentView != null) {
            viewCreated = true
            return contentView
        }
        // The stub is inflated later in setUserVisibleHint; wrapping it in a full-size FrameLayout
        // gives the fragment a cheap root to return now.
        viewStub = ViewStub(context)
        viewStub.setLayoutResource(R.layout.fragment_personal_v2)
        val viewGroup = FrameLayout(requireContext())
        viewGroup.addView(viewStub, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT))
        viewGroup.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT)
        rootView = viewGroup
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        // On a reused root after the first load, only the observers need renewing, since the old
        // ones were bound to the previous viewLifecycleOwner.
        if (hasLoaded) {
            (this as PersonalFragmentV2).observeViewModel()
        } else if (userVisibleHint) {
            // A visibility hint that arrived before the view existed was skipped by the
            // viewCreated check, so it is replayed here to start the load.
            setUserVisibleHint(true)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.info("PersonalLazyFragment", "${this.javaClass.name} isVisibleToUser $isVisibleToUser")
        // hasLoaded is set before anything else, so later calls skip this block even if a step
        // below throws.
        if (!hasLoaded && viewCreated) {
            hasLoaded = true
            // 启动一次懒加载
            viewStub.inflate()
            Log.info("PersonalLazyFragment", "${this.javaClass.name} really load start")
            // The cast throws ClassCastException unless the concrete fragment is
            // PersonalFragmentV2; inside the block, members resolve against it.
            with(this as PersonalFragmentV2) {
                if (rootView != null) {
                    // The status bar colour is only set when the host is a BasePageActivity; other
                    // hosts are left unchanged.
                    val act = activity as? BasePageActivity
                    if (act != null) {
                        NetworkUtils.setStatusBarColor(act, 0xFFFFE6E5.toInt())
                    }
                }
                // These lookups assume the ids exist in the inflated fragment_personal_v2 layout;
                // a missing id gives null and the setOnClickListener call fails.
                requireView().findViewById<ImageView>(R.id.iv_personal_verified).setOnClickListener(IvPersonalVerifiedClick(this))
                requireView().findViewById<ImageView>(R.id.iv_personal_not_verified).setOnClickListener(IvPersonalNotVerifiedClick(this))
                requireView().findViewById<View>(R.id.personal_user_info_right_arrow).setOnClickListener(PersonalUserInfoRightArrowClick(this))
                requireView().findViewById<View>(R.id.personal_show_equity_level).setOnClickListener(PersonalShowEquityLevelClick(this))
                requireView().findViewById<View>(R.id.personal_message).setOnClickListener(PersonalMessageClick(this))
                requireView().findViewById<View>(R.id.personal_feedback).setOnClickListener(PersonalFeedbackClick(this))
                requireView().findViewById<View>(R.id.personal_bind_bank_card).setOnClickListener(PersonalBindBankCardClick(this))
                requireView().findViewById<View>(R.id.personal_novice_tutorial).setOnClickListener(PersonalNoviceTutorialClick(this))
                requireView().findViewById<View>(R.id.personal_setting).setOnClickListener(PersonalSettingClick(this))
                requireView().findViewById<View>(R.id.personal_about).setOnClickListener(PersonalAboutClick(this))
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_personal).setOnRefreshListener(RefreshListenerHelper(this))
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_personal).setRefreshHeader(PddRefreshHeader(requireContext()).apply {
                    setRefreshTextColor(0xFF9C9C9C.toInt())
                    setBackgroundColor(0xFFFFE6E5.toInt())
                })
                requireView().findViewById<ObservableScrollView>(R.id.osv_personal).setScrollViewListener(ScrollChangeListenerImp(this))
                // This is the first observation for this view; later views observe again from
                // onViewCreated.
                observeViewModel()
                // This runs once per instance, because it sits inside the hasLoaded guard.
                IUserManagerService.getInstance().registerUserStatusListener(this)
                // Both objects are created last, so they receive a root that already holds the
                // inflated layout; rootView is non-null because onCreateView assigned it.
                viewBinder = PersonalViewBinder(rootView!!, this)
                viewController = PersonalViewController(rootView!!, this)
            }
        }
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and are
     * not doubled by new views; each new view after the first load observes again.
     */
    private fun PersonalFragmentV2.observeViewModel() {
        viewModel.unreadCount.observe(viewLifecycleOwner, UnreadCountObserver(this))
        viewModel.mineInfo.observe(viewLifecycleOwner, MineInfoObserver(this))
        viewModel.redeemForm.observe(viewLifecycleOwner, RedeemFormObserver(this))
        viewModel.bindVipInfo.observe(viewLifecycleOwner, BindVipObserver(this))
        viewModel.equityLevel.observe(viewLifecycleOwner, EquityLevelObserver(this))
    }

    /**
     * Called from [onDestroyView] to release resources; does nothing by default.
     */
    override fun releaseLazyResources() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The base class cleanup runs first, then the subclass hook.
        releaseLazyResources()
    }
}
