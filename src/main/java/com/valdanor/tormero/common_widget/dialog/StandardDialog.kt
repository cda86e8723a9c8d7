/*
 * Shows an alert-style dialog with an optional icon, title, message and up to two buttons,
 * configured through plain properties that the nested Builder fills before showing it.
 * onCreateView inflates the layout, onViewCreated looks up its views, and onActivityCreated then
 * applies the properties, hiding each part whose text is empty. Since the settings live only in
 * fields, the Builder's showDialog or showDialogSafely is the entry point, and an instance
 * re-created from saved state closes itself.
 */
package com.valdanor.tormero.common_widget.dialog

import android.os.Bundle
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.thread.ThreadUtils
import com.valdanor.core.log.Logger
import com.valdanor.tormero.common_widget.R
import com.valdanor.pinduoduo.basekit.util.ScreenUtil

class StandardDialog : DialogFragment() {

    var iconResId: Int? = null
    var titleText: CharSequence? = null
    var contentText: CharSequence? = null
    var confirmText: CharSequence? = null
    var cancelText: String? = null
    var confirmListener: View.OnClickListener? = null
    var cancelListener: View.OnClickListener? = null
    /**
     * Read only in onActivityCreated, so it has to be set before that point; the Builder sets it
     * before calling showNow.
     */
    var cancelableOutside: Boolean = true

    lateinit var iconView: ImageView
    lateinit var titleView: TextView
    lateinit var titleContainer: ViewGroup
    lateinit var contentView: TextView
    lateinit var confirmBtn: TextView
    lateinit var cancelBtn: TextView
    lateinit var btnDividerView: View

    /**
     * Only looks up views. Binding happens in onActivityCreated, which runs after this, so the
     * lateinit views are ready by then.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        iconView =
            view.findViewById(R.id.common_widget_standard_dialog_title_icon)
        titleView =
            view.findViewById(R.id.common_widget_standard_dialog_title)
        titleContainer =
            view.findViewById(R.id.common_widget_standard_dialog_title_container)
        contentView =
            view.findViewById(R.id.common_widget_standard_dialog_content)
        confirmBtn = view.findViewById(
            R.id.common_widget_standard_dialog_btn_confirm
        )
        cancelBtn = view.findViewById(
            R.id.common_widget_standard_dialog_btn_cancel
        )
        btnDividerView = view.findViewById(
            R.id.common_widget_standard_dialog_vertical_divider
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only false is applied: setCanceledOnTouchOutside(true) would also make a dialog that was
        // set not cancelable cancelable again.
        if (!cancelableOutside) dialog?.setCanceledOnTouchOutside(false)
        // With an icon, the title is forced onto one line beside it; without one, the title may
        // wrap.
        if (iconResId != null) {
            iconView.visibility = View.VISIBLE
            titleView.isSingleLine = true
            iconView.setImageResource(iconResId!!)
        } else {
            iconView.visibility = View.GONE
            titleView.isSingleLine = false
        }
        if (titleText.isNullOrEmpty().not()) {
            titleView.visibility = View.VISIBLE
            titleView.text = titleText
        } else {
            titleView.visibility = View.GONE
        }
        // A message moves the title block to 22dp from the top, and no message moves it to 27dp.
        // LinkMovementMethod makes any link spans in the content clickable.
        if (contentText.isNullOrEmpty().not()) {
            contentView.visibility = View.VISIBLE
            (titleContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                ScreenUtil.dpToPx(22f)
            contentView.text = contentText ?: ""
            contentView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            contentView.visibility = View.GONE
            (titleContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                ScreenUtil.dpToPx(27f)
        }
        // The divider between the buttons shows only when both texts are non-empty, which is
        // exactly when both buttons are visible.
        if (confirmText.isNullOrEmpty().not() && cancelText.isNullOrEmpty().not()) {
            btnDividerView.visibility = View.VISIBLE
        } else {
            btnDividerView.visibility = View.GONE
        }
        if (confirmText.isNullOrEmpty().not()) {
            confirmBtn.visibility = View.VISIBLE
            confirmBtn.text = confirmText
            // The listener runs before dismiss, and the dialog closes even when no listener was
            // set; the cancel button below follows the same order.
            confirmBtn.setOnClickListener {
                confirmListener?.onClick(it)
                dismiss()
            }
        } else {
            confirmBtn.visibility = View.GONE
        }
        if (cancelText.isNullOrEmpty().not()) {
            cancelBtn.visibility = View.VISIBLE
            cancelBtn.text = cancelText
            cancelBtn.setOnClickListener {
                cancelListener?.onClick(it)
                dismiss()
            }
        } else {
            cancelBtn.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE, R.style.AlertDialogStyle
        )
        // The properties, listeners included, are plain fields that are not saved, so a
        // framework-recreated instance would come back empty; it is closed instead of being shown
        // blank.
        if (savedInstanceState != null) {
            // 不恢复状态，直接关闭
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.common_widget_standard_dialog,
            container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Collects the settings and creates a fresh StandardDialog on each show. A null isCancelable
     * or cancelableOutside leaves the dialog's own default in place.
     */
    class Builder {
        @set:JvmSynthetic // Java calls the builder's setTitle below
        var title: CharSequence? = null
        var content: CharSequence? = null
        @set:JvmSynthetic
        var confirmText: CharSequence? = null
        @set:JvmSynthetic
        var cancelText: String? = null
        /**
         * Java accesses confirmListener as a public field, while cancelListener goes through a
         * getter and setter.
         */
        @JvmField
        var confirmListener: View.OnClickListener? = null
        var cancelListener: View.OnClickListener? = null
        var isCancelable: Boolean? = null
        var cancelableOutside: Boolean? = null

        /**
         * The fluent setters return the builder so calls can be chained; content and the listeners
         * have no such setter.
         */
        fun setTitle(title: CharSequence): Builder {
            this.title = title
            return this
        }

        fun setCancelText(cancelText: String): Builder {
            this.cancelText = cancelText
            return this
        }

        fun setConfirmText(confirmText: CharSequence): Builder {
            this.confirmText = confirmText
            return this
        }

        fun showDialog(
            fragmentManager: FragmentManager,
            tag: String
        ) {
            // After state is saved, a fragment transaction would throw, so the call is only logged
            // and nothing is shown.
            if (fragmentManager.isStateSaved) {
                Logger.e("TextDialog-$tag", "dialog isStateSaved")
            } else {
                // If a dialog is already added under the same tag, that one stays, so a repeated
                // call does not stack a second copy.
                val dialog = fragmentManager.findFragmentByTag(tag) as? DialogFragment
                if (dialog != null && dialog.isAdded) {
                    Logger.i("TextDialog-$tag", "same tag showing skip")
                    return
                }
                val textDialog = StandardDialog().also {
                    // The builder has no icon setting, so dialogs it shows never have an icon.
                    it.iconResId = null
                    it.titleText = this.title
                    it.contentText = this.content
                    it.confirmText = this.confirmText
                    it.confirmListener = this.confirmListener
                    it.cancelText = this.cancelText
                    it.cancelListener = this.cancelListener
                    this.isCancelable?.let { bool ->
                        it.setCancelable(bool)
                    }
                    this.cancelableOutside?.let { bool ->
                        it.cancelableOutside = bool
                    }
                }
                // showNow commits synchronously, so the fragment is already added when this
                // returns, and a later call's tag check sees it.
                textDialog.showNow(fragmentManager, tag)
                Logger.i("TextDialog-$tag", "showDialog")
            }
        }

        fun showDialogSafely(
            fragmentManager: FragmentManager,
            tag: String
        ) {
            // showDialog works on the FragmentManager, so it runs directly when already on the
            // main looper's thread. Otherwise it is handed to ThreadUtils.postToMain, and the
            // state-saved check then happens when that block runs, not at call time.
            val mainLooper = Looper.getMainLooper()
            if (mainLooper.thread == Thread.currentThread()) {
                showDialog(fragmentManager, tag)
            } else {
                ThreadUtils.postToMain {
                    showDialog(fragmentManager, tag)
                }
            }
        }

    }


}
