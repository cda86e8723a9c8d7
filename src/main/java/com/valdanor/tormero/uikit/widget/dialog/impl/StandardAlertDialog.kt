/*
 * Shows an alert with an optional title, an optional message and up to three buttons, where any
 * part without text is hidden. The dialog's fields are filled in and `initViews` then reads them
 * to set up the views. While it sets up each button, `initViews` records which buttons are
 * visible, and that combination picks each button's background. `Builder` stores texts and
 * listeners in its `helper` and its own `message`, and `build` copies them into a new dialog,
 * which its `show` then displays.
 */
package com.valdanor.tormero.uikit.widget.dialog.impl

import android.content.Context
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valdanor.tormero.uikit.R
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import app.ui.dialog.listener.NegativeButtonListener
import app.ui.dialog.listener.NeutralButtonListener
import app.ui.dialog.listener.PositiveButtonListener
import com.valdanor.tormero.uikit.widget.dialog.BaseAlertDialog
import android.content.DialogInterface

class StandardAlertDialog : BaseAlertDialog<Parcelable>() {

    override fun getLayoutId(): Int {
        return R.layout.ui_dialog_standard_alert
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews() {

        // The title counts as absent when it is null, empty or only whitespace, and in that case
        // its view is hidden rather than left empty.
        val tvTitle = rootView.findViewById<TextView>(R.id.tv_title)
        tvTitle?.apply {
            if (title.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                text = title
                visibility = View.VISIBLE
            }
        }
        val tvMessage = rootView.findViewById<TextView>(R.id.tv_message)
        tvMessage?.apply {
            // A link movement method lets link spans in the message take taps. Long clicks are
            // turned off so that a press does not start text selection.
            movementMethod = LinkMovementMethod.getInstance()
            isLongClickable = false
            if (message.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                // `styleNumber` is set as the message's gravity, but only when a message is shown.
                // With no message the view keeps its layout default.
                gravity = styleNumber
                text = message
                visibility = View.VISIBLE
            }
        }
        val buttonPositive = rootView.findViewById<Button>(R.id.btn_positive)
        // Bitmask of the visible buttons: 1 for positive, 2 for negative, 4 for neutral. For
        // example, positive plus neutral gives 1 or 4 = 5.
        var mButtonCount = 0
        // The listener is attached even when the button ends up hidden. Each listener is given
        // this dialog.
        buttonPositive.setOnClickListener(PositiveButtonListener(this))
        if (positiveText.isNullOrBlank()) {
            buttonPositive.visibility = View.GONE
        } else {
            buttonPositive.text = positiveText
            buttonPositive.setTextColor(
                ContextCompat.getColorStateList(
                    context!!,
                    positiveTextColor
                )
            )
            buttonPositive.visibility = View.VISIBLE
            mButtonCount = mButtonCount or 1
        }
        val buttonNegative = rootView.findViewById<Button>(R.id.btn_negative)
        buttonNegative.setOnClickListener(NegativeButtonListener(this))
        if (negativeText.isNullOrBlank()) {
            buttonNegative.visibility = View.GONE
        } else {
            buttonNegative.text = negativeText
            buttonNegative.setTextColor(
                ContextCompat.getColorStateList(
                    context!!,
                    negativeTextColor
                )
            )
            buttonNegative.visibility = View.VISIBLE
            mButtonCount = mButtonCount or 2
        }
        val buttonNeutral = rootView.findViewById<Button>(R.id.btn_neutral)
        buttonNeutral.setOnClickListener(NeutralButtonListener(this))
        if (neutralText.isNullOrBlank()) {
            buttonNeutral.visibility = View.GONE
        } else {
            buttonNeutral.text = neutralText
            buttonNeutral.setTextColor(
                ContextCompat.getColorStateList(
                    context!!,
                    neutralTextColor
                )
            )
            buttonNeutral.visibility = View.VISIBLE
            mButtonCount = mButtonCount or 4
        }
        // Button backgrounds depend on which combination of buttons is shown
        if (mButtonCount == 1) {
            // A single visible button (mask 1, 2 or 4) gets the full-width background.
            buttonPositive.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_single)
        } else if (mButtonCount == 2) {
            buttonNegative.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_single)
        } else if (mButtonCount == 4) {
            buttonNeutral.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_single)
        } else if (mButtonCount == 3) {
            // Mask 3 means positive plus negative: negative sits on the left and positive on the
            // right.
            buttonPositive.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_right)
            buttonNegative.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_left)
        } else if (mButtonCount == 5) {
            buttonPositive.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_right)
            buttonNeutral.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_left)
        } else if (mButtonCount == 6) {
            buttonNegative.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_left)
            buttonNeutral.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_right)
        } else if (mButtonCount == 7) {
            // With all three buttons (mask 7), negative takes the left, neutral the middle and
            // positive the right. A mask of 0 matches no branch, so every button keeps its layout
            // background.
            buttonPositive.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_right)
            buttonNegative.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_left)
            buttonNeutral.setBackgroundResource(R.drawable.ui_btn_standard_alert_dialog_middle)
        }
    }

    fun show(manager: FragmentManager) {
        // Shows the dialog with a null fragment tag.
        show(manager, null)
    }

    /** Collects the dialog's texts and listeners; a button without text is not shown. */
    class Builder(context: Context) : BaseAlertDialog.AlertBuilder<Parcelable>(context) {
        /**
         * The message is held by the builder itself rather than by `helper`, and `build` hands it
         * to the dialog.
         */
        private var message: CharSequence? = null

        fun setTitle(title: CharSequence?): Builder = apply { helper.title = title }

        /**
         * The string resource is resolved right away through the builder's context.
         */
        fun setTitle(@StringRes titleId: Int): Builder = setTitle(context.getString(titleId))

        fun setMessage(message: CharSequence?): Builder = apply { this.message = message }

        fun setPositiveButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener?): Builder = apply {
            helper.posText = context.getString(textId)
            helper.posListener = listener
        }

        fun setNegativeButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener?): Builder = apply {
            helper.negText = context.getString(textId)
            helper.negListener = listener
        }

        /** The negative button under the name some callers give it. */
        fun setCancelButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener?): Builder =
            setNegativeButton(textId, listener)

        /**
         * The flag is stored in `helper.canceled` and becomes the dialog's `isCancelable` in
         * `build`.
         */
        fun setCancelable(cancelable: Boolean): Builder = apply { helper.canceled = cancelable }

        /**
         * Each call creates a new dialog from the values stored so far, so one builder can produce
         * several dialogs. Only the positive and negative buttons are passed on here.
         */
        fun build(): StandardAlertDialog = StandardAlertDialog().also {
            it.title = helper.title
            it.message = message
            it.setButton(DialogInterface.BUTTON_POSITIVE, helper.posText, helper.posColor, helper.posListener)
            it.setButton(DialogInterface.BUTTON_NEGATIVE, helper.negText, helper.negColor, helper.negListener)
            it.isCancelable = helper.canceled
        }

        /**
         * Builds a new dialog on each call and returns it already shown.
         */
        fun show(manager: FragmentManager): StandardAlertDialog = build().also { it.show(manager) }
    }

}
