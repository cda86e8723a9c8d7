/*
 * Shows a dialog that tells the user their level has dropped. The caller sets promotionInfo before
 * the dialog is shown. onCreate dismisses the dialog when that field is null. onViewCreated
 * dismisses it again when the result is not marked as degraded. Otherwise it maps degradedType to
 * an image and a label, puts the label into one of two string templates, colours the end of the
 * text red, and hands the dialog to click listeners on the confirm and close buttons. The field is
 * held only in memory, so an instance recreated by the framework finds it null and closes itself.
 */
package com.valdanor.tormero.personal.ui.widget

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.personal.dialog.click.DegradedDialogDismissListener
import app.personal.dialog.click.RiskControlClickListener
import com.valdanor.tormero.network.protocol.personal.PromotionInfoResp
import com.valdanor.tormero.personal.R

//  * 降级弹窗
class DegradedDialog : DialogFragment() {

    /**
     * Exposed as a plain field so Java callers can assign it directly; it must be set before the
     * fragment reaches onCreate.
     */
    @JvmField
    var promotionInfo: PromotionInfoResp.Result? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog window is built, or it has no effect.
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
        // Dismissing with state loss allowed avoids an exception if the host has already saved its
        // state.
        if (promotionInfo == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.personal_degraded_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        promotionInfo?.let {
            // A result that is not degraded gets no content or listeners and is closed at once.
            if (!it.isDegraded) {
                dismissAllowingStateLoss()
                return
            }

            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#E02E24"))
            val degradedContent: String
            val d: Drawable?
            when (it.degradedType) {
                1 -> {
                    // With no attached context the drawable stays null, so even a known type falls
                    // through to the image-less branch below.
                    d = context?.let { it1 ->
                        ContextCompat.getDrawable(
                            it1,
                            R.drawable.personal_degraded_v1_to_v0
                        )
                    }
                    degradedContent = "V1降级为V0"
                }
                2 -> {
                    d = context?.let { it1 ->
                        ContextCompat.getDrawable(
                            it1,
                            R.drawable.personal_degraded_v2_to_v1
                        )
                    }
                    degradedContent = "V2降级为V1"
                }
                3 -> {
                    d = context?.let { it1 ->
                        ContextCompat.getDrawable(
                            it1,
                            R.drawable.personal_degraded_v3_to_v2
                        )
                    }
                    degradedContent = "V3降级为V2"
                }
                4 -> {
                    d = context?.let { it1 ->
                        ContextCompat.getDrawable(
                            it1,
                            R.drawable.personal_degraded_v4_to_v2
                        )
                    }
                    degradedContent = "V4降级为V2"
                }
                5 -> {
                    d = context?.let { it1 ->
                        ContextCompat.getDrawable(
                            it1,
                            R.drawable.personal_degraded_v4_to_v3
                        )
                    }
                    degradedContent = "V4降级为V3"
                }
                else -> {
                    degradedContent = "降级状态，无法升级"
                    d = null
                }
            }

            val spannableString: SpannableString
            // Whether a drawable was found decides both whether the level image is shown and which
            // string template is used.
            if (d != null) {
                requireView().findViewById<ImageView>(R.id.iv_personal_degraded_level).apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<ImageView>(R.id.iv_personal_degraded_level).setImageDrawable(d)

                val s = getString(R.string.personal_degraded_dialog_content)
                val text = String.format(s, degradedContent)
                spannableString = SpannableString(text)
                // The red span starts at character 31 and stops one short of the end; for a
                // 45-character text it covers indices 31 to 43, leaving the last character
                // uncoloured.
                spannableString.setSpan(
                    foregroundColorSpan,
                    31,
                    text.length - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                requireView().findViewById<ImageView>(R.id.iv_personal_degraded_level).apply {
                    visibility = View.GONE
                }
                val s = getString(R.string.personal_degraded_dialog_content_other)
                val text = String.format(s, degradedContent)
                spannableString = SpannableString(text)
                // The image-less template uses the same colouring but starts one character
                // earlier, at index 30.
                spannableString.setSpan(
                    foregroundColorSpan,
                    30,
                    text.length - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            requireView().findViewById<TextView>(R.id.tv_personal_degraded_content).apply {
                this.text = spannableString
            }

            // Each listener receives this dialog, so closing and follow-up actions are handled
            // outside this class.
            requireView().findViewById<Button>(R.id.btn_personal_degraded_confirm)
                .setOnClickListener(RiskControlClickListener(this))
            requireView().findViewById<ImageView>(R.id.iv_personal_degraded_close).setOnClickListener(
                DegradedDialogDismissListener(this)
            )
        }
    }
}
