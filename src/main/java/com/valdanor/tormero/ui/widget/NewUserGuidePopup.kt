/*
 * Shows a guide dialog with three buttons, guide, tutorial and close, each wired to its own
 * listener that receives this dialog. It also colors the "42%" text in its subtitle. The layout is
 * inflated once and reused by later onCreateView calls. Touching outside does not close it, but
 * back does, since isCancelable stays true.
 */
package com.valdanor.tormero.ui.widget

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valdanor.tormero.R
import app.splash.ui.listeners.NewUserGuideConfirmClickListener
import app.splash.ui.listeners.NewUserGuideWebClickListener
import app.splash.ui.listeners.NewUserGuideCloseClickListener

class NewUserGuidePopup : DialogFragment() {

    private lateinit var rootView: View
    var clickListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.commonAnimStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (!::rootView.isInitialized) {
            rootView = inflater.inflate(R.layout.new_user_guide_popop, container, false)
            dialog?.setCanceledOnTouchOutside(false)
            isCancelable = true
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivContinue = view.findViewById<View>(R.id.new_user_guide_popup_btn_guide)
        // The confirm listener also gets the button itself, while the other two listeners get only
        // the dialog.
        ivContinue.setOnClickListener(NewUserGuideConfirmClickListener(this, ivContinue))
        val ivStep = view.findViewById<View>(R.id.new_user_guide_popup_btn_tutorial)
        ivStep.setOnClickListener(NewUserGuideWebClickListener(this))
        val ivClose = view.findViewById<View>(R.id.new_user_guide_popup_btn_close)
        ivClose.setOnClickListener(NewUserGuideCloseClickListener(this))
        val subTitle = (view.findViewById<View>(R.id.new_user_guide_popup_sub_title) as TextView)
        // toString drops any span already on the text, so the color is rebuilt from plain text
        // each time the view is created.
        val subTitleText = subTitle.text.toString()
        // Only the first occurrence is colored; if the text lacks "42%", indexOf returns -1 and
        // the subtitle is left unchanged.
        val start = subTitleText.indexOf("42%")
        if (start >= 0) {
            val colorSpan = ForegroundColorSpan(Color.parseColor("#e02e24"))
            val spannableString = SpannableString(subTitleText)
            // The end is start + 3, the length of "42%": for "save 42% now" start is 5, so
            // characters 5 to 7 are colored, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either
            // edge uncolored.
            spannableString.setSpan(colorSpan, start, start + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            subTitle.setText(spannableString)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
