/*
 * Shows the signed-in user's personal page. On token changes and visibility changes it reads that
 * user's cached record from a shared key-value store, where one JSON object maps user ids to
 * Gson-serialized UserInfo strings. It then asks PersonalViewModel to query rights and user info.
 * The static updatePersonalView takes fresh points and levels, picks colors from the level, pushes
 * values into profileWrapper and equityWrapper, places the GMV text and swaps the scroll listener.
 * saveUserInfo writes the in-memory UserInfo back into the same JSON object, so loadUserInfo must
 * have set userInfoArray and userInfo first.
 */
package com.valdanor.tormero.personal.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.core.log.Logger
import com.valdanor.tormero.common.util.PersonalSessionUtils
import com.valdanor.tormero.common.util.statusbar.StatusBarUtils
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.personal.ui.widget.GmvTextView
import com.valdanor.tormero.personal.ui.widget.PersonalLazyFragment
import com.valdanor.tormero.personal.ui.widget.PopupNotificationDialog
import com.valdanor.tormero.personal.viewmodel.PersonalViewModel
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.ui_controller.activity.BasePageActivity
import com.valdanor.tormero.uikit.widget.ObservableScrollView
import com.valdanor.pinduoduo.logger.Log
import java.lang.reflect.Type
import org.json.JSONObject

class PersonalFragment : PersonalLazyFragment() {

    /**
     * Changes that arrive while logged out are ignored; any change while logged in reloads the
     * cache and re-queries the view model.
     */
    override fun onTokenStatusChanged(tokenStatus: TokenStatus) {
        if (!isLoggedIn()) return
        loadUserInfo()
    }
    
    private var contentWidth = 0f
    /**
     * The factory builds PersonalViewModel with no arguments; the unchecked cast holds because
     * this factory only serves this viewModels call.
     */
    private val viewModel by viewModels<PersonalViewModel>() { object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PersonalViewModel() as T
        }
    } }

    /**
     * Both wrappers are lateinit, so updatePersonalView throws
     * UninitializedPropertyAccessException if it runs before they are assigned.
     */
    lateinit var profileWrapper: PersonalProfileWrapper

    lateinit var equityWrapper: PersonalEquityWrapper

    // 已登录的本地保存的个人信息集
    private var userInfoJson: String = ""

    // 本地保存的个人信息集
    private lateinit var userInfoArray: JSONObject

    private lateinit var userInfo: UserInfo

    /**
     * Set by updatePersonalView and applied to the status bar again in setUserVisibleHint.
     */
    private var themeColor: Int = 0

    private var useToolbarColor: Boolean = false

    private val popupNotificationDialog: PopupNotificationDialog by lazy { PopupNotificationDialog() }

    companion object {
        // 刷新数据
        @JvmStatic
        fun reloadUserInfo(fragment: PersonalFragment) {
            fragment.loadUserInfo()
        }



        @JvmStatic
        fun updatePersonalView(
            fragment: PersonalFragment,
            points: Int,
            realLevel: Int,
            userGmv: Long,
            userGmvLevel: Int
        ) {
            // Levels 3 and 4 share color set 3, and any other value, including 0 or a negative
            // level, falls to set 0; for example, realLevel 4 gives personal_toolbar_color_3.
            val toolbarColor = when (realLevel) {
                1 -> fragment.resources.getColor(R.color.personal_toolbar_color_1)
                2 -> fragment.resources.getColor(R.color.personal_toolbar_color_2)
                3, 4 -> fragment.resources.getColor(R.color.personal_toolbar_color_3)
                else -> fragment.resources.getColor(R.color.personal_toolbar_color_0)
            }

            val scoreColor = when (realLevel) {
                1 -> fragment.resources.getColor(R.color.personal_current_score_color_1)
                2 -> fragment.resources.getColor(R.color.personal_current_score_color_2)
                3, 4 -> fragment.resources.getColor(R.color.personal_current_score_color_3)
                else -> fragment.resources.getColor(R.color.personal_current_score_color_0)
            }

            fragment.themeColor = if(fragment.useToolbarColor) toolbarColor else scoreColor

            // A hidden fragment skips the status bar here; setUserVisibleHint applies the stored
            // themeColor when visibility changes.
            if (fragment.isVisible) {
                (fragment.activity as? BasePageActivity)
                        ?.let {
                            StatusBarUtils.setStatusBarColor(
                                    it,
                                    fragment.themeColor
                            )
                        }
            }

            // update rights view
            fragment.equityWrapper.updateRightsView(realLevel)

            // 真实等级
            fragment.profileWrapper.updateLevel(realLevel)

            // 真实星星
            fragment.profileWrapper.updateStar(userGmvLevel)

            // 绘制gmv进度图
            fragment.profileWrapper.updateGMVProgress(userGmv, userGmvLevel)

            fragment.profileWrapper.updateTexts(points, userGmvLevel,realLevel,userGmv)


            // update gmv text position
            val w = fragment.contentWidth - with(fragment) { context!!.dpToPx(76f) }

            val vw = w * fragment.profileWrapper.progressRatio + with(fragment) { context!!.dpToPx(38f) }

            val gmvTextRealVerticalPos = with(fragment) { context!!.dpToPx(269f) }

            // The origin, ratio and text are set before initPaints, invalidate and requestLayout,
            // so the redraw and relayout see the new values.
            fragment.requireView().findViewById<GmvTextView>(R.id.simpleView).apply {
                originX = vw
                originY = gmvTextRealVerticalPos
                progress = fragment.profileWrapper.progressRatio
                this.text = fragment.profileWrapper.gmvCommentStr
                initPaints()
                invalidate()
                requestLayout()
            }



            // update level image

            fragment.requireView().findViewById<ImageView>(R.id.iv_personal_background_1).setImageLevel(realLevel.coerceAtMost(3))
            fragment.requireView().findViewById<ImageView>(R.id.iv_toolbar_background).setBackgroundColor(toolbarColor)

            // Each update installs a new listener, so scroll-driven coloring uses the colors of
            // the latest level.
            fragment.requireView().findViewById<ObservableScrollView>(R.id.scrollPersonal).setScrollViewListener(
                    PersonalScrollListener(
                            fragment,
                            scoreColor,
                            toolbarColor
                    )
            )

            (fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshContainer).refreshHeader as? View)?.setBackgroundColor(scoreColor)

        }

    }

    private fun loadUserInfo() {

        // Returning here leaves userInfoArray and userInfo untouched, and possibly uninitialized,
        // which the guards in onActivityResult and setUserVisibleHint depend on.
        if (PersonalSessionUtils.getToken().isNullOrBlank()) {
            Logger.w("PersonalFragment", "PersonalFragment load but not logined")
            return
        }
        // A null from the store becomes an empty string, which takes the blank branch and starts
        // from an empty JSON object.
        userInfoJson =
                PersonalSessionUtils.sDefault.getString("KV_USERS_INFO", "") ?: ""
        if (userInfoJson.isNotBlank()) {

            // The stored text must be a JSON object; JSONObject's constructor throws JSONException
            // otherwise.
            userInfoArray = JSONObject(userInfoJson)

            userInfo =
                    if (userInfoArray.has(PersonalSessionUtils.getUserId())) {
                        val userInfoString = userInfoArray.getString(PersonalSessionUtils.getUserId())
                        val type: Type = UserInfoTypeToken().type
                        // A parse failure is logged and gives a default UserInfo, the same result
                        // as having no entry for this user id.
                        val parsedUserInfo: UserInfo? = try {
                            Gson().fromJson<UserInfo>(userInfoString, type)
                        } catch (e: Exception) {
                            Log.w("userInfo", "GsonUtil.fromJson exception %s: ", e)
                            null
                        }
                        parsedUserInfo ?: UserInfo()
                    } else {
                        UserInfo()
                    }
        } else {
            userInfoArray = JSONObject()
            userInfo = UserInfo()
        }
        // Both queries run whether or not a cached record was found.
        viewModel.queryPersonalRightsInfo()
        viewModel.queryPersonalUserInfo()
    }


    private fun saveUserInfo() {
        val userId = PersonalSessionUtils.getUserId()
        // If serialization fails, null is put, and Android's JSONObject.put removes the mapping
        // for a null value, so this user's entry is dropped.
        val userInfoString = try {
            Gson().toJson(userInfo)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("updateUserInfo", "GsonUtil.toJsonString object exception", e)
            null
        }
        // The put replaces only this user's entry; the whole object, with other users' entries, is
        // then written back under the same key.
        userInfoArray.put(
            userId,
            userInfoString
        )
        val newUserInfos = userInfoArray.toString()
        PersonalSessionUtils.sDefault.putString(
            "KV_USERS_INFO",
            newUserInfos
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // loadUserInfo sets userInfo and userInfoArray together, so this check also keeps
        // saveUserInfo from reading an unset userInfoArray.
        if (!::userInfo.isInitialized) return
        // If the extras lack lastConfirmPopupTime, getLong returns 0, and that 0 is stored.
        if (requestCode == 33333 && data != null) {
            data.extras?.let { extras ->
                val lastPopupConfirmTime = extras.getLong("lastConfirmPopupTime")
                userInfo.lastConfirmPopupTime = lastPopupConfirmTime
            }
        }
        // This runs for every result, not only request 33333. It is skipped until loadUserInfo
        // has set userInfo.
        saveUserInfo()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The status bar is recolored only once the view exists and userInfo has been loaded;
        // loadUserInfo then runs on every hint change, whether the fragment is shown or hidden.
        if (null != contentView && ::userInfo.isInitialized) {
            (activity as? BasePageActivity)?.run {
                StatusBarUtils.setStatusBarColor(this, themeColor)
            }
        }
        // 再次刷新数据服务
        loadUserInfo()
    }

    @Keep
    data class UserInfo(
        var nickname: String? = "暂未设置",
        var points: Int? = 0,
        var realLevel: Int? = 0,
        var userGmv: Long? = 0L,
        var userGmvLevel: Int? = 0,
        var lastConfirmPopupTime: Long? = 0L
    )

    /**
     * Converts dp to pixels by multiplying by the display density; for example, 76dp at density 3
     * is 228px.
     */
    private fun Context.dpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
