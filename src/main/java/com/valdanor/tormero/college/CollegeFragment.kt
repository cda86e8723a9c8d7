/*
 * Shows the college screen: a tabbed pager of article catalogs when logged in, and a separate view
 * otherwise. Login state comes from two KvStore keys. It is read when the activity is created and
 * again whenever the user manager reports a token update or clear. Articles come from an
 * activity-scoped CollegeViewModel, and its observer either rebuilds the pager titles or shows the
 * error view. Child pages pull their article lists back through findChildArticles.
 */
package com.valdanor.tormero.college

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.valdanor.tormero.college.entity.CollegeArticleData
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.services.usermanager.TokenStatus
import impr.PageInfoProvider
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.BlankPageView
import com.valdanor.pinduoduo.event.EventBuilder

import app.common.KvStore
import app.network.config.UrlConfigDelegate
import android.support.v4.media.session.PlaybackStateCompatApi21
import app.college.CollegePagerAdapter
import app.college.viewmodel.CollegeViewModel
import app.route.target.RealRouter
import app.user.listener.TokenStatusListener

/**
 * 学院
 */
class CollegeFragment : BaseFragment("100367"), TokenStatusListener {

    companion object {
        const val DEFAULT_PAGE_INDEX = 0
    }

    /**
     * Set true at the end of onViewCreated, once every view field is bound; the observer drops
     * updates until then.
     */
    private var isViewCreated = false

    private lateinit var normalView: View    // 登录态
    private lateinit var notLoginView: View  // 未登录态

    private lateinit var tabBar: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: CollegePagerAdapter

    /**
     * Scoped to the host activity, so the loaded articles outlive this fragment's view and are
     * shared with other fragments of that activity.
     */
    private val viewModel by activityViewModels<CollegeViewModel>()

    private lateinit var feedbackBtn: ImageView
    private lateinit var errorView: BlankPageView


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.college_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        notLoginView = view.findViewById(R.id.college_not_login_view)
        normalView = view.findViewById(R.id.college_normal_view)

        tabBar = view.findViewById(R.id.college_tab)
        viewPager = view.findViewById(R.id.college_pager)
        // Built on childFragmentManager so the pages are children of this fragment and can reach
        // it through parentFragment; setupWithViewPager runs after the adapter is set so the tabs
        // take their titles from it.
        pagerAdapter = CollegePagerAdapter(childFragmentManager).also {
            viewPager.adapter = it
            tabBar.setupWithViewPager(viewPager)
        }

        // 问题反馈
        feedbackBtn = view.findViewById(R.id.college_icon_feedback)
        feedbackBtn.setOnClickListener {
            // This cast throws if the host activity does not implement PageInfoProvider, so the fragment
            // must only be hosted by one that does.
            val activity = this.activity as PageInfoProvider
            val pageSn = activity.getPageSn()
            val pageId = activity.getPageId()
            // Click event tagged with the host page's id and sn plus a fixed element sn, sent
            // before the feedback page is opened.
            val event = EventBuilder().also {
                it.params.put("op", "click")
                it.put("page_id", pageId)
                it.put("page_sn", pageSn)
                it.setPageElSn(5282803)
            }
            event.send()

            (PlaybackStateCompatApi21.buildRouter("${UrlConfigDelegate.baseUrl}mobile/app-feedback.html?pure") as RealRouter)
                    .go(this@CollegeFragment)
        }

        // Glide.with(this) ties the icon request to this fragment's lifecycle.
        Glide.with(this).load("https://cdn.example/upload/quickapp/feedback.png").into(feedbackBtn)

        errorView = view.findViewById(R.id.college_error_view)
        // Retry re-requests the articles; the result comes back through the observer below, which
        // hides this view on success.
        errorView.setActionBtnClickListener(object : BlankPageView.OnActionClickListener {
            override fun onActionClick(view: View) {
                viewModel.loadArticles()
            }
        })

        isViewCreated = true

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so no
        // update touches stale views.
        viewModel.articlesLiveData.observe(viewLifecycleOwner, Observer {

            if (!isViewCreated) {
                return@Observer
            }

            // A null list and an empty list both count as a failure; the pager keeps its previous
            // titles underneath the error view.
            if (it == null || it.isEmpty()) {           // 加载失败
                // 显示失败页
                errorView.visibility = View.VISIBLE
            } else {                                    // 加载成功

                pagerAdapter.apply {
                    // Cleared first so repeated loads do not pile up titles; for example, articles
                    // titled "A" and null give ["A", "新人教程", "常见问题"], which makes three tabs.
                    titles.clear()

                    it?.forEach { articleData ->
                        titles.add(articleData.title ?: "新人教程")
                    }
                    titles.add("常见问题")
                    articles = it

                    // Makes the pager rebuild its pages, and the linked TabLayout re-reads the
                    // titles.
                    notifyDataSetChanged()
                }

                errorView.visibility = View.GONE
            }
        })

        // Paired with the unregister call in onDestroy.
        IUserManagerService.getService().registerUserStatusListener(this)

        refreshLoginState()
    }

    /**
     * Finds the catalog with the given id in the current LiveData value and returns its children;
     * the result is null if nothing is loaded yet, no id matches, or child is null.
     */
    fun findChildArticles(catalogId: Int): List<CollegeArticleData>? {
        return viewModel.articlesLiveData.value?.firstOrNull { it.id == catalogId }?.child
    }

    override fun onViewDestroyed() {

    }

    /**
     * Logged in only when both stored ids are non-blank; for example, a pass id of "x" with an
     * empty duo id shows the not-logged-in view. Each logged-in call starts a new article load.
     */
    fun refreshLoginState() {
        val ddjbPassId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")

        val isLogin = !ddjbPassId.isNullOrBlank() &&
                !(KvStore.sDefault.getString("KV_DUO_ID", "") ?: "").isBlank()

        if (isLogin) {
            normalView.visibility = View.VISIBLE
            notLoginView.visibility = View.GONE

            viewModel.loadArticles()

        } else {
            normalView.visibility = View.GONE
            notLoginView.visibility = View.VISIBLE
        }

    }

    /**
     * 登录
     */
    override fun onTokenUpdated(tokenStatus: TokenStatus) {
        // Ignores tokenStatus and re-reads the stored ids instead.
        refreshLoginState()
    }

    /**
     * 登出
     */
    override fun onTokenCleared(tokenStatus: TokenStatus) {
        refreshLoginState()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistered in onDestroy rather than onDestroyView, matching the registration that
        // outlives the view.
        IUserManagerService.getService().unregisterUserStatusListener(this)
    }
}
