package com.valdanor.tormero.ui_controller.activity

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.dialog.impl.LoadingDialog
import impr.PageInfoProvider

/**
 * The app's activities: each may host a page (fragment) that it asks first about back presses,
 * carries the page sn and id its events report, and shows the loading dialog.
 */
open class BaseActivity : AppCompatActivity(), PageInfoProvider {

    /** The page this activity shows now. */
    @JvmField
    var fragment: BaseFragment? = null

    @JvmField
    var rootView: View? = null

    @JvmField
    var pageSn: String = ""

    @JvmField
    var pageId: String = ""

    val loadingDialog = LoadingDialog()

    /**
     * The handler uses the main looper, so the timed hide runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending hide.
     */
    private val hideLoading = Runnable { loadingDialog.hide() }

    override fun getPageSn(): String = pageSn

    override fun getPageId(): String = pageId

    /** Activities that host the search pages answer true. */
    open fun isSearchHost(): Boolean = false

    fun setCurrentFragment(fragment: BaseFragment) {
        this.fragment = fragment
    }

    /**
     * Shows the loading dialog; with a timeout it closes by itself after that many milliseconds
     * (the next page may open over it without closing it).
     */
    @JvmOverloads
    fun showLoading(timeoutMillis: Long = 0L) {
        // A finishing or destroyed activity can't show a dialog, so the call is dropped.
        if (isFinishing || isDestroyed) {
            return
        }
        // A timed hide left from an earlier call is cancelled, so it can't close this showing
        // early.
        handler.removeCallbacks(hideLoading)
        // Pending transactions run first, so isAdded sees a queued show and the dialog is not
        // added twice.
        supportFragmentManager.executePendingTransactions()
        if (!loadingDialog.isAdded) {
            loadingDialog.show(supportFragmentManager, "base_activity_loading")
        }
        // A timeout of 0 or less leaves the dialog up until it is hidden elsewhere.
        if (timeoutMillis > 0) {
            handler.postDelayed(hideLoading, timeoutMillis)
        }
    }

    /**
     * Back reaches the captcha page shown over this activity (WebViewManagerServiceImpl) before the
     * activity handles it: the page closes and answers the requests that wait on it. True when the
     * page took Back; activities that give Back to their own pages ask this first.
     */
    protected fun backToCaptchaPage(): Boolean =
        (supportFragmentManager.findFragmentByTag("CAPTCHA_DIALOG_TAG") as BaseFragment?)?.isLoginRequired() == true

    override fun onBackPressed() {
        if (backToCaptchaPage()) {
            return
        }
        super.onBackPressed()
    }

    fun setKeyboardVisible(visible: Boolean) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        val view = currentFocus ?: window.decorView
        if (visible) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onDestroy() {
        // Drops a pending hide so it can't touch the dialog after the activity is gone.
        handler.removeCallbacks(hideLoading)
        super.onDestroy()
    }
}
