/*
 * Gives alert-style dialog fragments a shared store for a title, a message, a Parcelable payload
 * of type T, and the text, colour resource and click listener of the positive, negative and
 * neutral buttons. Subclasses supply the layout id and an initViews that fills rootView from these
 * fields. onCreateView inflates the layout, runs initViews and then applies the touch-outside
 * setting to the dialog. The texts, colours, payload and touch-outside flag are written to the
 * saved state and read back in onCreate. The listeners are not saved, so after recreation they are
 * null unless they are set again.
 */
package com.valdanor.tormero.uikit.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import ui.widget.dialog.DialogBuilder
import com.valdanor.tormero.uikit.R

/**
 * 提示的dialog
 */
abstract class BaseAlertDialog<T : Parcelable> : BaseDialog() {

    companion object {
        private const val KEY_TITLE = "key-title"
        private const val KEY_MESSAGE = "key-message"
        private const val KEY_CONTENT = "key-content"
        private const val KEY_POSITIVE_TEXT = "key-positive-text"
        private const val KEY_POSITIVE_TEXT_COLOR = "key-positive-text-color"
        private const val KEY_NEGATIVE_TEXT = "key-negative-text"
        private const val KEY_NEGATIVE_TEXT_COLOR = "key-negative-text-color"
        private const val KEY_NEUTRAL_TEXT = "key-neutral-text"
        private const val KEY_NEUTRAL_TEXT_COLOR = "key-neutral-text-color"
        private const val KEY_CANCEL = "key-canceled-on-touch-outside"
    }

    protected var styleNumber = STYLE_NO_TITLE

    protected var title: CharSequence? = null

    protected var message: CharSequence? = null

    protected var content: T? = null

    protected var positiveText: CharSequence? = null

    /**
     * Button colours hold colour resource ids, not colour values; setButton replaces 0 with a
     * default id.
     */
    @ColorRes
    protected var positiveTextColor = 0

    /**
     * Listeners exist only in memory and are not part of the saved bundle.
     */
    var positiveListener: DialogInterface.OnClickListener? = null

    protected var negativeText: CharSequence? = null

    @ColorRes
    protected var negativeTextColor = 0

    var negativeListener: DialogInterface.OnClickListener? = null

    protected var neutralText: CharSequence? = null

    @ColorRes
    protected var neutralTextColor = 0

    var neutralListener: DialogInterface.OnClickListener? = null

    private var cancelable = true

    protected var canceledOnTouchOutside = true

    lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle runs in onCreate, before the dialog is built, so every instance gets the
        // no-title AlertDialogStyle theme.
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
        // Restored values overwrite the defaults; a missing colour key reads as 0, and a missing
        // touch-outside key reads as false.
        if (savedInstanceState != null) {
            title = savedInstanceState.getCharSequence(KEY_TITLE)
            message = savedInstanceState.getCharSequence(KEY_MESSAGE)
            content = savedInstanceState.getParcelable(KEY_CONTENT)
            positiveText = savedInstanceState.getCharSequence(KEY_POSITIVE_TEXT)
            positiveTextColor = savedInstanceState.getInt(KEY_POSITIVE_TEXT_COLOR)
            negativeText = savedInstanceState.getCharSequence(KEY_NEGATIVE_TEXT)
            negativeTextColor = savedInstanceState.getInt(KEY_NEGATIVE_TEXT_COLOR)
            neutralText = savedInstanceState.getCharSequence(KEY_NEUTRAL_TEXT)
            neutralTextColor = savedInstanceState.getInt(KEY_NEUTRAL_TEXT_COLOR)
            canceledOnTouchOutside = savedInstanceState.getBoolean(KEY_CANCEL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Each view goes into a new dialog, so it is inflated anew (the earlier one stays in the
        // earlier dialog), and the new dialog takes the touch-outside setting; later changes to
        // it are not reapplied.
        rootView = inflater.inflate(getLayoutId(), container, false)
        // initViews runs after rootView is assigned, so subclasses can look up their views in it.
        initViews()
        dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)
        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putCharSequence(KEY_TITLE, title)
        outState.putCharSequence(KEY_MESSAGE, message)
        outState.putParcelable(KEY_CONTENT, content)
        outState.putCharSequence(KEY_POSITIVE_TEXT, positiveText)
        outState.putInt(KEY_POSITIVE_TEXT_COLOR, positiveTextColor)
        outState.putCharSequence(KEY_NEGATIVE_TEXT, negativeText)
        outState.putInt(KEY_NEGATIVE_TEXT_COLOR, negativeTextColor)
        outState.putCharSequence(KEY_NEUTRAL_TEXT, neutralText)
        outState.putInt(KEY_NEUTRAL_TEXT_COLOR, neutralTextColor)
        outState.putBoolean(KEY_CANCEL, canceledOnTouchOutside)
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    fun setButton(
        whichButton: Int,
        text: CharSequence?,
        @ColorRes textColorId: Int,
        listener: DialogInterface.OnClickListener?
    ) {
        // A textColorId of 0 picks a default: red for the positive button and the summary colour
        // for the neutral and negative buttons. For example, setButton(BUTTON_POSITIVE, "OK", 0,
        // l) stores R.color.ui_text_state_color_red. Any other whichButton throws
        // IllegalArgumentException.
        when (whichButton) {
            DialogInterface.BUTTON_POSITIVE -> {
                positiveText = text
                positiveTextColor = if (textColorId == 0) {
                    R.color.ui_text_state_color_red
                } else {
                    textColorId
                }
                positiveListener = listener
            }
            DialogInterface.BUTTON_NEUTRAL -> {
                neutralText = text
                neutralTextColor = if (textColorId == 0) {
                    R.color.ui_text_state_color_summary
                } else {
                    textColorId
                }
                neutralListener = listener
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                negativeText = text
                negativeTextColor = if (textColorId == 0) {
                    R.color.ui_text_state_color_summary
                } else {
                    textColorId
                }
                negativeListener = listener
            }
            else -> throw IllegalArgumentException("Button does not exist")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    override fun onViewDestroyed() {
    }

    abstract class AlertBuilder<T : Parcelable>(
        internal val context: Context
    ) {
        /**
         * Each builder creates its own DialogBuilder for the same T, bound to the builder's
         * context.
         */
        internal val helper = DialogBuilder<T>(context)
    }
}
