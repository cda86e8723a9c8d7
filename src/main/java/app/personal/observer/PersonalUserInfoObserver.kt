/*
 * Handles personal user-info results for PersonalFragmentV2. After stopping any refresh, a success
 * copies nickname, duoId and audit status into the fragment's user info, saves it, and redraws the
 * header from those stored values. A failure shows a toast and redraws the header from the cached
 * values, but only when both stored ids are non-blank. Null values are ignored.
 */
package app.personal.observer

import android.view.Gravity
import android.widget.Toast
import androidx.lifecycle.Observer
import app.common.KvStore
import app.resource.Resource
import app.ui.toast.task.ToastUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

class PersonalUserInfoObserver<T>(val fragment: PersonalFragmentV2) : Observer<T> {
    override fun onChanged(bean: T?) {
        if (bean != null) {
            // T is cast without a check, so the LiveData must carry
            // Resource<QueryPersonalUserInfoResp>.
            val response = bean as Resource<QueryPersonalUserInfoResp>
            if (fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_personal).isRefreshing) {
                fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_personal).finishRefresh()
            }
            when (response.status) {
                Status.SUCCESS -> {
                    val bean = response.data
                    if (bean != null) {
                        val result = bean.result
                        result?.let {
                            val nickname = it.nickname
                            // A null, empty or whitespace-only nickname, for example "  ", is
                            // stored as the placeholder "暂未设置", so the header gets placeholder
                            // text instead of a blank name.
                            if (!nickname.isNullOrBlank()) {
                                PersonalFragmentV2.getUserInfo(fragment).nickname = nickname
                            } else {
                                PersonalFragmentV2.getUserInfo(fragment).nickname = "暂未设置"
                            }
                            // duoId and auditStatus are copied as received, with no blank check.
                            PersonalFragmentV2.getUserInfo(fragment).duoId = it.duoId
                            PersonalFragmentV2.getUserInfo(fragment).auditStatus = it.auditStatus
                            fragment.saveUserInfo()

                            // The header reads its values back from the stored user info, so it
                            // shows the placeholder whenever one was applied.
                            PersonalFragmentV2.updateUserHeader(
                                fragment,
                                PersonalFragmentV2.getUserInfo(fragment).nickname,
                                PersonalFragmentV2.getUserInfo(fragment).duoId,
                                PersonalFragmentV2.getUserInfo(fragment).auditStatus
                            )
                        }
                    }
                }

                else -> {
                    // The toast and the cached redraw need both KV_DDJB_PASS_ID and KV_DUO_ID to
                    // be non-blank; otherwise a failure leaves the header as it was.
                    if (!KvStore.sDefault.getString("KV_DDJB_PASS_ID", "").isNullOrBlank() &&
                        (KvStore.sDefault.getString("KV_DUO_ID", "") ?: "").isNotBlank()
                    ) {
                        ToastUtil.showCustomToast(fragment.getString(R.string.personal_network_error), Gravity.CENTER, Toast.LENGTH_LONG)
                        // 请求失败时，使用缓存数据
                        PersonalFragmentV2.updateUserHeader(
                            fragment,
                            PersonalFragmentV2.getUserInfo(fragment).nickname,
                            PersonalFragmentV2.getUserInfo(fragment).duoId,
                            PersonalFragmentV2.getUserInfo(fragment).auditStatus
                        )
                    }
                }
            }
        }
    }
}
