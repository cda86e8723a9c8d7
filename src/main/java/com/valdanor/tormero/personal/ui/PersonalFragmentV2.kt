/*
 * Renders a personal page and keeps a per-account UserInfo cache in KvStore under KV_USERS_INFO,
 * stored as one JSON object keyed by the value of KV_DUO_ID. initData checks that an account is
 * logged in, loads that account's cached entry (or defaults), and asks the view model to query six
 * kinds of data. onViewCreated wires click listeners, the refresh header and LiveData observers
 * that pass this fragment in, and also registers the token listener. The companion functions take
 * the fragment and read its userInfo to draw the equity level and header. userInfo and
 * userInfoArray exist only after initData has passed its login check, so every reader of them
 * depends on that order.
 */
package com.valdanor.tormero.personal.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.core.log.Logger
import app.common.KvStore
import com.valdanor.tormero.personal.R
import personal.commissioncard.CommissionCardManager
import personal.taskcard.ui.TaskCardViewHolder
import com.valdanor.tormero.personal.ui.widget.DegradedDialog
import app.personal.viewmodel.PersonalViewModel
import app.personal.observer.AboutClickListener
import app.personal.observer.CommissionCardObserver
import app.personal.observer.FeedbackClickListener
import app.personal.observer.IdentityNoticeClickListener
import app.personal.observer.MessageListClickListener
import app.personal.observer.MessageOverviewObserver
import app.personal.observer.MyLevelClickListener
import app.personal.observer.PersonalRightsObserver
import app.personal.observer.PersonalUserInfoObserver
import app.personal.observer.RealNameClickListener
import app.personal.observer.RefreshListener
import app.personal.observer.RiskControlClickListener
import app.personal.observer.RiskScoreObserver
import app.personal.observer.ScrollListener
import app.personal.observer.SettingClickListener
import app.personal.observer.TaskCardObserver
import app.personal.observer.UserCenterLinkClickListener
import app.personal.observer.UserCenterPageClickListener
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.ObservableScrollView
import com.valdanor.tormero.uikit.widget.PddRefreshHeader
import app.user.listener.TokenStatusListener
import org.json.JSONObject

class PersonalFragmentV2 : BaseFragment(), TokenStatusListener {

    /**
     * The factory builds a PersonalViewModel for every request. The unchecked cast matches because
     * this delegate only ever asks for PersonalViewModel. viewModels() scopes the instance to this
     * fragment, so it outlives view recreation.
     */
    val viewModel by viewModels<PersonalViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return PersonalViewModel() as T
            }
        }
    }

    /**
     * Gson fills these fields from a cached JSON entry. The default values are used when the
     * current account has no entry or its entry fails to parse. messageTotal and
     * lastConfirmPopupTime travel through the cache like the other fields.
     */
    data class UserInfo(
        var nickname: String = "暂未设置",
        var duoId: Long = 0,
        var realLevel: Int = 0,
        var userGmv: Long = 0,
        var auditStatus: Int = 0,
        var messageTotal: Long = 0,
        var lastConfirmPopupTime: Long = 0
    )

    /**
     * This is set only inside initData after the login check. Reading it earlier throws
     * UninitializedPropertyAccessException, and saveUserInfo, getUserInfo and
     * updateEquityLevelViews all read it without a guard.
     */
    private lateinit var userInfo: UserInfo
    private var userInfoString: String? = null
    /**
     * This maps each account's KV_DUO_ID string to a JSON string of that account's UserInfo, and
     * the whole map is written back by saveUserInfo.
     */
    private lateinit var userInfoArray: JSONObject


    fun initData() {
        Logger.i("PersonalFragmentV2", "init data")

        val ddjbPassId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")
        // If either the pass id or the duo id is blank, the method returns before touching the
        // cache or the view model. The lateinit fields then stay unset on a first run, or keep
        // whatever the last successful call put in them.
        if (ddjbPassId.isNullOrBlank() ||
            (KvStore.sDefault.getString("KV_DUO_ID", "") ?: "").isBlank()
        ) {
            Logger.i("PersonalFragmentV2", "PersonalFragment load but not logined")
            return
        }

        //读取本地缓存的用户信息
        userInfoString = KvStore.sDefault.getString("KV_USERS_INFO", "") ?: ""
        // Only non-blank cached text is parsed. The JSONObject constructor throws JSONException on
        // malformed text, and that exception is not caught here.
        if (userInfoString.isNullOrBlank().not()) {
            userInfoArray = JSONObject(userInfoString!!)
            // The lookup key is the current duo id, so each account reads only its own entry. For
            // example, a map {"123": "{...}"} with KV_DUO_ID "123" yields the parsed entry, while
            // KV_DUO_ID "456" yields defaults.
            userInfo = if (userInfoArray.has(KvStore.sDefault.getString("KV_DUO_ID", "") ?: "") == true) {
                val userInfoJson =
                    userInfoArray.getString(KvStore.sDefault.getString("KV_DUO_ID", "") ?: "")
                val type = object : TypeToken<UserInfo>() {}.type
                // A Gson failure is logged and turned into null. A null result, which Gson gives
                // for empty text, also falls back to a default UserInfo on the next line.
                val parsed: UserInfo? = try {
                    Gson().fromJson(userInfoJson, type)
                } catch (e: Exception) {
                    Logger.e("userInfo", "GsonUtil.fromJson exception %s: ", Log.getStackTraceString(e))
                    null
                }
                parsed ?: UserInfo()
            } else {
                UserInfo()
            }
        } else {
            // With no cache, an empty map is created so that saveUserInfo can add the first
            // account to it.
            userInfoArray = JSONObject()
            userInfo = UserInfo()
        }

        //刷新数据
        viewModel.queryPersonalRightsInfo()
        viewModel.queryPersonalUserInfo()
        viewModel.queryMessageOverview()
        viewModel.queryCommissionCardInfo()
        viewModel.queryTaskCardInfo()
        viewModel.queryPromotionInfo()
    }

    /**
     * The current userInfo is serialized into the map under the current duo id, and the whole map
     * is persisted, so other accounts' entries stay intact. If serialization fails, the null
     * passed to JSONObject.put removes this account's key instead of storing a value.
     */
    fun saveUserInfo() {
        val duoId = KvStore.sDefault.getString("KV_DUO_ID", "") ?: ""
        val userInfoStringTmp: String? = try {
            Gson().toJson(userInfo)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e("updateUserInfo", "GsonUtil.toJsonString object exception", Log.getStackTraceString(e))
            null
        }
        userInfoArray.put(duoId, userInfoStringTmp)
        KvStore.sDefault.putString("KV_USERS_INFO", userInfoArray.toString())
    }

    fun updateAboutRedPoint() {
        // The view is looked up through the nullable view, so this does nothing when no view
        // exists. Visibility follows only the companion flag aboutRedPoint.
        view?.findViewById<ImageView>(R.id.iv_personal_about_red_point)?.apply {
            if (aboutRedPoint) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This removes the token listener that onViewCreated registered with the user manager
        // service.
        IUserManagerService.getService().unregisterUserStatusListener(this)
    }

    override fun onTokenUpdated(tokenStatus: TokenStatus) {
    }

    /**
     * The controllers are null until onViewCreated runs, so the safe calls skip a token clear that
     * arrives before the view is built. bind(null) empties the task card.
     */
    override fun onTokenCleared(tokenStatus: TokenStatus) {
        levelController?.hide()
        taskCardController?.bind(null)
    }

    override fun onTokenStatusChanged(tokenStatus: TokenStatus) {
        // The reload is skipped when isActivityGone() is true. Otherwise the fragment reloads the
        // cache and re-queries for whichever account is now stored.
        if (isActivityGone()) return
        initData()
    }

    /**
     * levelController and taskCardController are created in onViewCreated and used by
     * onTokenCleared.
     */
    var levelController: CommissionCardManager? = null

    var taskCardController: TaskCardViewHolder? = null

    var degradedDialog: DegradedDialog? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated comes after onViewCreated, so the observers are already attached when
        // initData starts its queries.
        updateAboutRedPoint()
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This guard returns when initData never got past its login check, because saveUserInfo
        // would otherwise read unset lateinit fields.
        if (!::userInfo.isInitialized || !::userInfoArray.isInitialized) return
        if (requestCode == PersonalRightsObserver.REQUEST_CODE && data != null) {
            val bundle = data.extras
            if (bundle != null) {
                // getLong returns 0 when the extra is missing, so a result without that key resets
                // the stored time to 0.
                userInfo.lastConfirmPopupTime = bundle.getLong("lastConfirmPopupTime")
            }
        }
        // The cache is written for every activity result that passes the guard, not just for the
        // rights request code.
        saveUserInfo()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_personal_v2, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The page refreshes only when it is being shown again (hidden false) and rootView has
        // been set. Hiding the page does nothing.
        if (rootView != null && hidden.not()) {
            updateAboutRedPoint()
            initData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each listener receives this fragment, so the handlers can reach its state and views.
        view.findViewById<ImageView>(R.id.iv_personal_verified)
            .setOnClickListener(IdentityNoticeClickListener(this))
        view.findViewById<ImageView>(R.id.iv_personal_not_verified)
            .setOnClickListener(UserCenterLinkClickListener(this))
        view.findViewById<View>(R.id.personal_user_info_right_arrow)
            .setOnClickListener(UserCenterPageClickListener(this))
        view.findViewById<View>(R.id.personal_show_equity_level)
            .setOnClickListener(MyLevelClickListener(this))
        view.findViewById<View>(R.id.personal_message)
            .setOnClickListener(MessageListClickListener(this))
        view.findViewById<View>(R.id.personal_feedback)
            .setOnClickListener(FeedbackClickListener(this))
        view.findViewById<View>(R.id.personal_bind_bank_card)
            .setOnClickListener(RealNameClickListener(this))

        view.findViewById<View>(R.id.personal_risk_management)
            .setOnClickListener(RiskControlClickListener(this))

        view.findViewById<View>(R.id.personal_setting)
            .setOnClickListener(SettingClickListener(this))
        view.findViewById<View>(R.id.personal_about)
            .setOnClickListener(AboutClickListener(this))

        view.findViewById<SmartRefreshLayout>(R.id.srl_personal).apply {
            setOnRefreshListener(RefreshListener(this@PersonalFragmentV2))
            setRefreshHeader(
                PddRefreshHeader(this@PersonalFragmentV2.requireContext()).apply {
                    // Both colors are ARGB literals, and toInt() keeps their bit pattern as a
                    // signed Int color.
                    setRefreshTextColor(0xFF9C9C9C.toInt())
                    setBackgroundColor(0xFFFFE6E5.toInt())
                }
            )
        }

        view.findViewById<ObservableScrollView>(R.id.osv_personal).apply {
            setScrollViewListener(ScrollListener(this@PersonalFragmentV2))
        }

        // The observers are bound to viewLifecycleOwner, so they detach when the view is destroyed
        // and are attached again on the next onViewCreated.
        viewModel.rightsInfo.observe(
            viewLifecycleOwner,
            PersonalRightsObserver(this)
        )
        viewModel.userInfo.observe(
            viewLifecycleOwner,
            PersonalUserInfoObserver(this)
        )
        viewModel.messageOverview.observe(
            viewLifecycleOwner,
            MessageOverviewObserver(this)
        )
        viewModel.commissionCard.observe(
            viewLifecycleOwner,
            CommissionCardObserver(this)
        )
        viewModel.taskCard.observe(
            viewLifecycleOwner,
            TaskCardObserver(this)
        )
        viewModel.promotionInfo.observe(
            viewLifecycleOwner,
            RiskScoreObserver(this)
        )
        IUserManagerService.getService().registerUserStatusListener(this)

        // rootView!! requires BaseFragment to have set rootView by this point, and it throws if
        // that has not happened.
        levelController =
            CommissionCardManager(
                rootView!!,
                this
            )

        taskCardController =
            TaskCardViewHolder(
                rootView!!.findViewById(R.id.personal_task_card_info),
                this,
                2
            )
    }

    companion object {
        /**
         * This flag lives in the companion, so all instances share it and it outlives fragment
         * recreation within the process.
         */
        var aboutRedPoint = false

        /**
         * This throws if initData has not yet initialized userInfo for this fragment.
         */
        fun getUserInfo(fragment: PersonalFragmentV2): UserInfo {
            return fragment.userInfo
        }

        /**
         * Index i holds the GMV target used for the progress at level i, for i from 0 to 3. Index
         * 3 is also the baseline for level 4.
         */
        val levelGmvThresholds = listOf(50000L, 2000000L, 40000000L, 350000000L)


        /**
         * Levels 0 to 4 get a current-level drawable, and levels 0 to 3 also get a next-level
         * drawable. Level 4 therefore hides the next image, and any other level hides both. A null
         * context gives null drawables, so the views are hidden in that case too.
         */
        fun updateEquityLevelViews(fragment: PersonalFragmentV2, gmvString: String) {
            val realLevel = fragment.userInfo.realLevel
            val userGmv = fragment.userInfo.userGmv

            //等级背景图
            val resourceIdMap = when (realLevel) {
                0 ->
                    fragment.context?.let { ContextCompat.getDrawable(it, R.drawable.personal_equity_level_current_v0) }
                1 ->
                    fragment.context?.let { ContextCompat.getDrawable(it, R.drawable.personal_equity_level_current_v1) }
                2 ->
                    fragment.context?.let { ContextCompat.getDrawable(it, R.drawable.personal_equity_level_current_v2) }
                3 ->
                    fragment.context?.let { ContextCompat.getDrawable(it, R.drawable.personal_equity_level_current_v3) }
                4 ->
                    fragment.context?.let { ContextCompat.getDrawable(it, R.drawable.personal_equity_level_current_v4) }
                else -> {
                    null
                }
            }

            val resourceIdMapNext = when (realLevel) {
                0 ->
                    fragment.context?.let { ContextCompat.getDrawable(it, R.drawable.personal_equity_level_next_v1) }
                1 ->
                    fragment.context?.let { ContextCompat.getDrawable(it, R.drawable.personal_equity_level_next_v2) }
                2 ->
                    fragment.context?.let { ContextCompat.getDrawable(it, R.drawable.personal_equity_level_next_v3) }
                3 ->
                    fragment.context?.let { ContextCompat.getDrawable(it, R.drawable.personal_equity_level_next_v4) }
                else -> null
            }

            fragment.requireView().findViewById<ImageView>(R.id.iv_personal_equity_level_next)
                .apply {
                    if (resourceIdMapNext != null) {
                        setImageDrawable(resourceIdMapNext)
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }

            fragment.requireView().findViewById<ImageView>(R.id.iv_personal_equity_level_current)
                .apply {
                    if (resourceIdMap != null) {
                        setImageDrawable(resourceIdMap)
                        visibility = View.VISIBLE
                    } else {
                        // When there is no current-level drawable, the next-level image is hidden
                        // as well, so no next badge appears without a current one.
                        visibility = View.GONE
                        fragment.requireView()
                            .findViewById<ImageView>(R.id.iv_personal_equity_level_next).apply {
                                isVisible = false
                            }
                    }
                }

            // gmvString is shown exactly as given, and the progress below is computed from
            // userInfo.userGmv instead.
            fragment.requireView().findViewById<TextView>(R.id.tv_personal_gmv).apply {
                text = gmvString
            }

            fragment.requireView().findViewById<ProgressBar>(R.id.pb_personal_gmv_progressbar)
                .apply {
                    when (realLevel) {
                        0, 1, 2, 3 -> { //等级是从0 需要对应到5处 其余类推
                            val tmpVar =
                                (userGmv * 100 / levelGmvThresholds[realLevel])
                            val progressProgress = if (tmpVar > 100) 100 else tmpVar
                            setProgress(progressProgress.toInt())
                            visibility = View.VISIBLE
                        }
                        4 -> {
                            val tmpVar =
                                if (userGmv != 0L) (userGmv - levelGmvThresholds[3]) * 100 / userGmv else 0.toLong()
                            setProgress((if (tmpVar > 100) 100 else tmpVar).toInt())
                            visibility = View.VISIBLE
                        }
                        else -> {
                            visibility = View.GONE
                        }
                    }
                }
        }

        fun updateUserHeader(
            fragment: PersonalFragmentV2,
            nickname: String,
            duoId: Long,
            auditStatus: Int
        ) {
            //更新昵称和多多账号
            fragment.requireView().findViewById<TextView>(R.id.tv_personal_nickname).apply {
                this.text = nickname
            }
            fragment.requireView().findViewById<TextView>(R.id.tv_personal_id).apply {
                // The resource string is a format pattern that receives duoId as its only
                // argument.
                this.text = String.format(
                    fragment.resources.getString(R.string.personal_gmv_duo_id),
                    duoId
                )
            }

            //更新认证状态
            when (auditStatus) {
                // Audit status 1 or 7 shows the verified icon and hides both the not-verified icon
                // and its red point. Every other value shows them.
                1, 7 -> {
                    fragment.requireView()
                        .findViewById<ImageView>(R.id.iv_personal_verified).visibility = View.VISIBLE
                    fragment.requireView()
                        .findViewById<ImageView>(R.id.iv_personal_not_verified).visibility =
                        View.GONE
                    fragment.requireView()
                        .findViewById<ImageView>(R.id.iv_personal_not_verified_red_point).visibility =
                        View.GONE
                }
                else -> {
                    fragment.requireView()
                        .findViewById<ImageView>(R.id.iv_personal_verified).visibility = View.GONE
                    fragment.requireView()
                        .findViewById<ImageView>(R.id.iv_personal_not_verified).visibility =
                        View.VISIBLE
                    fragment.requireView()
                        .findViewById<ImageView>(R.id.iv_personal_not_verified_red_point).visibility =
                        View.VISIBLE
                }
            }
        }
    }

}
