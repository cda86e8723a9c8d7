/*
 * Handles personal-rights results for PersonalFragmentV2. After stopping any refresh, a success
 * may first show a non-cancelable upgrade popup, reusing one already added under the same tag. It
 * then writes GMV and level into the fragment's user info, saves it, and redraws the level area. A
 * failure shows a toast and redraws the level area with empty text, but only when both stored ids
 * are non-blank.
 */
package app.personal.observer

import android.view.Gravity
import android.widget.Toast
import androidx.lifecycle.Observer
import app.common.KvStore
import app.resource.Resource
import app.ui.toast.task.ToastUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.network.protocol.personal.QueryPersonalRightsInfoResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.personal.ui.PersonalFragmentV2
import com.valdanor.tormero.personal.ui.widget.PopupNotificationDialog

class PersonalRightsObserver<T>(val fragment: PersonalFragmentV2) : Observer<T> {
    override fun onChanged(bean: T?) {
        if (bean != null) {
            val response = bean as Resource<QueryPersonalRightsInfoResp>
            if (fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_personal).isRefreshing) {
                fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_personal).finishRefresh()
            }
            when (response.status) {
                Status.SUCCESS -> {
                    // 先检查是否需要弹通知（success && !degraded && lastConfirmPopupTime < upgradeTime）
                    val bean = response.data
                    if (bean != null) {
                        val upgradeBean = bean.result
                        if (upgradeBean != null) {
                            // A null isDegraded counts as not degraded. Example:
                            // lastConfirmPopupTime 100 and upgradeTime 200 shows the popup, while
                            // equal times do not.
                            if (upgradeBean.isDegraded != true && PersonalFragmentV2.getUserInfo(fragment).lastConfirmPopupTime < upgradeBean.upgradeTime) {
                                val dialog = PopupNotificationDialog()
                                // The fragment is set as the target with REQUEST_CODE, so the
                                // dialog can hand its result back to it.
                                dialog.setTargetFragment(fragment, REQUEST_CODE)
                                // The !! holds because data was checked non-null above; the dialog
                                // gets it.copy() rather than the response's own object.
                                response.data!!.result?.let { dialog.rightsInfo = it.copy() }
                                val fragmentManager = fragment.requireFragmentManager()

                                dialog.dialog?.setCanceledOnTouchOutside(false)
                                // A back press cannot dismiss the dialog.
                                dialog.setCancelable(false)

                                // 检查通知框是否已存在
                                val existingFragment = fragmentManager.findFragmentByTag("notification_popup")
                                // When a fragment under this tag is already added, it is shown
                                // instead of adding a second one, and the new dialog is dropped.
                                // commitAllowingStateLoss does not throw if the state has already
                                // been saved.
                                if (existingFragment != null && existingFragment.isAdded) {
                                    // 通知框已存在：显示而不是重新添加
                                    val transaction = fragmentManager.beginTransaction()
                                    transaction.show(existingFragment)
                                    transaction.commitAllowingStateLoss()
                                } else {
                                    // 通知框不存在：显示新的通知框
                                    dialog.show(fragmentManager, "notification_popup")
                                }
                            }
                            // 再更新用户等级数据和UI
                            PersonalFragmentV2.getUserInfo(fragment).userGmv = upgradeBean.userGmv
                            // The level fields are written whether or not a popup appeared.
                            PersonalFragmentV2.getUserInfo(fragment).realLevel = upgradeBean.getRealLevel()
                            fragment.saveUserInfo()
                            val levelText = upgradeBean.levelText
                            // A null levelText is passed as an empty string, the same value the
                            // failure path uses.
                            PersonalFragmentV2.updateEquityLevelViews(fragment, levelText ?: "")
                        }
                    }
                }

                else -> {
                    if (!KvStore.sDefault.getString("KV_DDJB_PASS_ID", "").isNullOrBlank() &&
                        (KvStore.sDefault.getString("KV_DUO_ID", "") ?: "").isNotBlank()
                    ) {
                        ToastUtil.showCustomToast(fragment.getString(R.string.personal_network_error), Gravity.CENTER, Toast.LENGTH_LONG)
                        // 失败时以空等级文案刷新等级区
                        PersonalFragmentV2.updateEquityLevelViews(fragment, "")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Request code attached to the popup's link to its target fragment.
         */
        const val REQUEST_CODE = 33333
    }
}
