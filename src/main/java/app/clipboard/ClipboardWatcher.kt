/*
 * On app foreground, reads the first clipboard item and, when the user is logged in and not on the
 * convert-link web page, launches showClipboardResult for text that differs from the last keyword
 * handled. That last keyword lives in lastKeyword and is also persisted in KvStore under
 * KV_LAST_CLIP_KEYWORD, so the same text is not shown again after a restart. onPrimaryClipChanged
 * only records the copied text into clipText and never shows anything. Both callbacks get the
 * current activity from AppLifecycleManager and return early when it is not a FragmentActivity.
 */
package app.clipboard

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.common.KvStore
import app.lifecycle.AppLifecycleAdapter
import androidx.lifecycle.lifecycleScope
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi
import kotlinx.coroutines.launch
import app.support.OutlineSupport
import com.valdanor.core.log.Logger
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager
import com.valdanor.tormero.home.util.showClipboardResult
import com.valdanor.tormero.web.WebFragment

class ClipboardWatcher : AppLifecycleAdapter(),
        ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Last clipboard text passed to showClipboardResult; while it is empty, onAppFront tries to
     * reload it from KvStore.
     */
    var lastKeyword = ""

    /**
     * Latest clipboard text seen by either callback; it is written here but not read inside this
     * class.
     */
    var clipText = ""

    override fun onAppFront() {
        val fragmentActivity = AppLifecycleManager.instance.activity as? FragmentActivity
        if (fragmentActivity == null) {
            Logger.e(TAG, "activity is $fragmentActivity")
            return
        }

        // Logged in means a non-blank pass id and a non-blank KV_DUO_ID; the second key is read
        // only when the first is present.
        val tormeroPassId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")
        val loggedIn = if (tormeroPassId.isNullOrBlank()) {
            false
        } else {
            !KvStore.sDefault.getString("KV_DUO_ID", "").isNullOrBlank()
        }
        if (!loggedIn) {
            Logger.i(TAG, "user not login")
            return
        }

        // 当前页面为转链页时不弹窗
        val disabled = fragmentActivity.supportFragmentManager.fragments.getOrNull(0).let {
            // Only the first fragment is checked, and a null or non-WebFragment leaves the dialog
            // enabled. For example, the url ".../mobile/convert-link.html?autoClipboard=1" has the
            // path "/mobile/convert-link.html", so disabled is true; ConvertLinkClickListener
            // opens exactly this page.
            if (it is WebFragment) {
                val url = it.customWebView.url
                if (!TextUtils.isEmpty(url)) {
                    Uri.parse(url).path == "/mobile/convert-link.html"
                } else false
            } else false
        }
        if (disabled) {
            Logger.i(TAG, "clipboard dialog disabled on this page")
            return
        }


        // The load runs only while lastKeyword is empty; an empty stored value keeps it empty, so
        // the lookup repeats on each foreground.
        if (lastKeyword.isEmpty()) {
            /** 数据持久化 **/
            val keyword = KvStore.sDefault.getString("KV_LAST_CLIP_KEYWORD", "")
            if (keyword.isNullOrEmpty().not()) {
                lastKeyword = keyword!!
            }
        }

        val clipboardManager =
            SensitiveApi.getSystemService(fragmentActivity, Context.CLIPBOARD_SERVICE) as ClipboardManager


        /**
         * 此处try catch的作用是，为了防止读取剪切板会抛出异常而蹦挂的问题
         */
        val clipData = try {
            SensitiveApi.getPrimaryClip(clipboardManager)
        } catch (e: Exception) {
            Logger.i(TAG, "clipData exception")
            null
        }


        // A null clipData counts as zero items, and only the first item is examined.
        if (clipData?.itemCount ?: 0 > 0) {
            val item = clipData?.getItemAt(0)
            if (item?.text != null) {
                clipText = item.text.toString()
                Logger.i(TAG, "clipText=$clipText")
                // Text made only of characters <= ' ' is ignored, and text equal to lastKeyword is
                // skipped. It is persisted before the launch, so recopying the same text never
                // shows the dialog twice.
                if (!TextUtils.isEmpty(clipText.trim { it <= ' ' }) && clipText != lastKeyword) {
                    lastKeyword = clipText.apply {
                        KvStore.sDefault.putString("KV_LAST_CLIP_KEYWORD", this)
                    }
                    // The local copy fixes the keyword the coroutine uses, and the coroutine is
                    // bound to this activity's lifecycle scope.
                    val keyword = lastKeyword
                    fragmentActivity.lifecycleScope.launch { showClipboardResult(fragmentActivity, keyword) }
                }
            } else {
                Logger.i(TAG, "item.text=${item?.text}")
            }
        } else {
            Logger.i(TAG, "clipData.itemCount=${clipData?.itemCount ?: null}")
        }

    }

    companion object {
        /**
         * Not read anywhere in this class.
         */
        var enabled = false

        private const val TAG = "ClipboardManager"
    }

    /**
     * Updates clipText only; lastKeyword is left alone, so onAppFront still compares new text with
     * the last keyword it showed.
     */
    override fun onPrimaryClipChanged() {
        val currentActivity = AppLifecycleManager.instance.activity as? FragmentActivity
        Logger.e("ClipboardManager","currentActivity is $currentActivity")
        if (currentActivity == null) {
            return
        }


        val clipboardManager =
            SensitiveApi
                .getSystemService(currentActivity, Context.CLIPBOARD_SERVICE) as ClipboardManager

        /**
         * 此处try catch的作用是，为了防止读取剪切板会抛出异常而蹦挂的问题
         */
        val clipData = try {
            SensitiveApi.getPrimaryClip(clipboardManager)
        } catch (e: Exception) {
            Logger.i(TAG, "clipData exception")
            null
        }
        // When SensitiveApi.guard disallows access, OutlineSupport is notified and the method
        // returns before clipText is touched.
        val hasPrimaryClip = if (!SensitiveApi.guard.isAllowed()) {
            OutlineSupport.onClipboardDisabled()
            false
        } else {
            clipboardManager.hasPrimaryClip()
        }
        if (!hasPrimaryClip) return

        if (clipData == null || clipData.itemCount <= 0) return

        val itemAt = clipData.getItemAt(0)
        val text = itemAt.text ?: return
        Logger.i(TAG, "copied text: $text")
        clipText = text.toString()

    }
}
