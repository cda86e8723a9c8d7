/*
 * Reacts to a Resource carrying the hot-keyword response. On success with a non-null result, the
 * hot title and tag cloud are shown and the fragment renders the tags, while any other status
 * hides both. A failure with code 43001, while the stored pass id and duo id are both non-blank,
 * logs the user out through the user manager service. If the fragment is still attached to an
 * activity, it then shows a login dialog.
 */
package app.home.listener

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.common.KvStore
import app.resource.Resource
import com.valdanor.tormero.network.vo.Status
import app.validation.LoginClickListener
import com.valdanor.tormero.common_widget.dialog.StandardDialog
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchKeywordFragment
import com.valdanor.tormero.network.protocol.home.QueryTopKeywordsResp
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.uikit.widget.TagViewGroup
import com.valdanor.tormero.user.R as UserR
import com.valdanor.pinduoduo.tracker.ImStrings

class HotKeywordObserver<T>(val fragment: SearchKeywordFragment) : Observer<T> {
    override fun onChanged(t: T) {
        val resource = t as Resource<*>
        when (resource.status) {
            // Success with null data or a null result changes no visibility, so whatever was shown
            // before stays.
            Status.SUCCESS -> {
                (resource.data as QueryTopKeywordsResp?)?.let { resp ->
                    resp.result?.let { tags ->
                        (fragment.findCachedViewById(R.id.tvHot) as TextView).visibility = View.VISIBLE
                        (fragment.findCachedViewById(R.id.hotTagCloud) as TagViewGroup).visibility = View.VISIBLE
                        (fragment.findCachedViewById(R.id.hotTagCloud) as TagViewGroup).let {
                            fragment.renderTags(tags, it)
                        }
                    }
                }
            }
            else -> {
                (fragment.findCachedViewById(R.id.tvHot) as TextView).visibility = View.GONE
                (fragment.findCachedViewById(R.id.hotTagCloud) as TagViewGroup).visibility = View.GONE
                if (resource.code == 43001) {
                    val ddjbPassId = KvStore.getDefault().getString("KV_DDJB_PASS_ID", "")
                    val duoId = KvStore.getDefault().getString("KV_DUO_ID", "")
                    // The session is treated as expired only when both stored ids are non-blank;
                    // with either one blank, the error just hides the section.
                    if (!ddjbPassId.isNullOrBlank() && !duoId.isNullOrBlank()) {
                        // 会话失效，登出并提示重新登录
                        IUserManagerService.getService().tokenChange(TokenStatus.LOGOUT)

                        // The activity is null once the fragment is detached; in that case the
                        // logout still happens but no dialog appears.
                        fragment.activity?.let { activity ->
                            StandardDialog.Builder().apply {
                                setTitle(ImStrings.getString(UserR.string.base_session_expired))
                                setConfirmText(ImStrings.getString(UserR.string.base_go_to_login))
                                // Confirm opens login through a LoginClickListener bound to this
                                // activity; for cancel, only its text is set here.
                                confirmListener = LoginClickListener(activity)
                                setCancelText(ImStrings.getString(UserR.string.base_not_login_for_now))
                            }.showDialogSafely(activity.supportFragmentManager, "login_dialog")
                        }
                    }
                }
            }
        }
    }
}
