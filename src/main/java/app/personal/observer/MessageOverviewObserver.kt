/*
 * Reacts to message-overview results for PersonalFragmentV2. It stops a running pull-to-refresh,
 * then on success stores the message total in the fragment's user info, saves it, and shows or
 * hides the red dot. On failure it shows a network-error toast and sets the dot from the cached
 * total, but only when both stored ids are non-blank. Null values are ignored.
 */
package app.personal.observer

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import app.common.KvStore
import app.resource.Resource
import app.ui.toast.task.ToastUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

class MessageOverviewObserver<T>(val fragment: PersonalFragmentV2) : Observer<T> {
    override fun onChanged(bean: T?) {
        if (bean != null) {
            // T is cast without a check, so this observer must be attached to LiveData carrying
            // Resource<QueryMessageOverviewResp>.
            val response = bean as Resource<QueryMessageOverviewResp>
            // The refresh ends before the status is checked, so the spinner stops on both success
            // and failure.
            if (fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_personal).isRefreshing) {
                fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_personal).finishRefresh()
            }
            when (response.status) {
                Status.SUCCESS -> {
                    val bean = response.data
                    if (bean != null) {
                        val result = bean.result
                        result?.let {
                            // The total is saved before the dot is updated, and the failure path
                            // later reads this cached value.
                            PersonalFragmentV2.getUserInfo(fragment).messageTotal = it.messageTotal
                            fragment.saveUserInfo()

                            // Any non-zero total shows the dot; only exactly 0 hides it.
                            if (it.messageTotal != 0L) {
                                // 有消息时显示小红点
                                fragment.requireView().findViewById<ImageView>(R.id.iv_personal_message_red_point).visibility = View.VISIBLE
                            } else {
                                // 没有消息时隐藏小红点
                                fragment.requireView().findViewById<ImageView>(R.id.iv_personal_message_red_point).visibility = View.GONE
                            }
                        }
                    }
                }

                else -> {
                    // The toast and dot refresh run only if both KV_DDJB_PASS_ID and KV_DUO_ID
                    // hold non-blank strings; a null KV_DUO_ID counts as blank.
                    if (!KvStore.sDefault.getString("KV_DDJB_PASS_ID", "").isNullOrBlank() &&
                        (KvStore.sDefault.getString("KV_DUO_ID", "") ?: "").isNotBlank()
                    ) {
                        ToastUtil.showCustomToast(fragment.getString(R.string.personal_network_error), Gravity.CENTER, Toast.LENGTH_LONG)
                        if (PersonalFragmentV2.getUserInfo(fragment).messageTotal != 0L) {
                            // 有消息时显示小红点
                            fragment.requireView().findViewById<ImageView>(R.id.iv_personal_message_red_point).visibility = View.VISIBLE
                        } else {
                            // 没有消息时隐藏小红点
                            fragment.requireView().findViewById<ImageView>(R.id.iv_personal_message_red_point).visibility = View.GONE
                        }
                    }
                }
            }
        }
    }
}
