package com.valdanor.tormero.uikit.widget.dialog.impl

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.valdanor.core.log.Logger
import com.valdanor.tormero.uikit.R
import com.valdanor.tormero.uikit.widget.dialog.BaseDialog

/**
 * A transparent, undimmed dialog that shows the loading layout and passes a back press on to the
 * host activity.
 */
class LoadingDialog : BaseDialog() {

    lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated only once, so the view stays the same if onCreateView runs again.
        // Each show brings a new dialog, so the dialog is configured on every call.
        if (!this::rootView.isInitialized) {
            rootView = inflater.inflate(R.layout.ui_dialog_loading, container, false)
        }
        (rootView.parent as? ViewGroup)?.removeView(rootView)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0F)
        }
        dialog?.setOnKeyListener { _, keyCode, event ->
            var mHandled = false
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the first back key event acts; repeats from a held key are ignored, so
                // the activity does not get several back presses.
                if (event.repeatCount == 0) {
                    dismiss()
                    val activity: FragmentActivity? = activity
                    // A finishing activity is skipped; errors from onBackPressed are logged
                    // and not rethrown.
                    if (activity != null && !activity.isFinishing) {
                        try {
                            activity.onBackPressed()
                        } catch (t: Throwable) {
                            Logger.e("LoadingDialog", "handleBackEvent(), errorMsg: ${t.message}")
                        }
                    }
                }
            }
            // Always false, so the key event still goes on to the dialog's default handling
            // after this.
            return@setOnKeyListener mHandled
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** Closes the dialog, also after the host's state is saved. */
    fun hide() {
        dismissAllowingStateLoss()
    }

}
