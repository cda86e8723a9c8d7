/*
 * Shows the main commission-card dialog, which loads an image into its view, wires its close and
 * detail buttons to listeners, and shows a percentage built from an integer argument. Android
 * calls the lifecycle methods in a fixed order: onCreate reads the argument, onCreateView inflates
 * the layout and binds the lateinit views, then onActivityCreated fills those views. That order is
 * what makes using the views and ratio in onActivityCreated valid.
 */
package com.valdanor.tormero.personal.ui.commission_card.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.valdanor.tormero.personal.R
import personal.commissioncard.listeners.CommissionCardTabSwitchListener
import personal.commissioncard.listeners.CommissionCardTrackDismissListener
import java.text.DecimalFormat

/**
 * 提成卡的主弹窗
 */
class CommissionCardDialog : DialogFragment() {
    private lateinit var imageView: ImageView
    private lateinit var closeBtn: View
    private lateinit var detailBtn: View
    /**
     * Thousandths of a whole, read from the "ratio_int" argument, so 125 means 12.5%. If the
     * argument is absent, it stays 0.
     */
    private var ratio: Int = 0
    private lateinit var ratioTextView: TextView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the lateinit views below are already bound.
        Glide.with(this).load("https://images.example/commission_card_dialog.png")
            .into(imageView)
        // Both listeners receive this dialog, so they can act on it when tapped.
        closeBtn.setOnClickListener(CommissionCardTrackDismissListener(this))
        detailBtn.setOnClickListener(CommissionCardTabSwitchListener(this))
        val numberFormat = DecimalFormat("#.#%")
        // The "%" pattern multiplies by 100, so 125 becomes 0.125 and then "12.5%". One fraction
        // digit is kept, so 1234 gives "123.4%", and 0 gives "0%".
        ratioTextView.text = numberFormat.format(ratio.toDouble() / 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
        arguments?.let {
            // getInt returns 0 when the key is missing.
            ratio = it.getInt("ratio_int")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.personal_commission_card_dialog, container, false)
        imageView = view.findViewById(R.id.personal_commission_card_dialog_image)
        closeBtn = view.findViewById(R.id.personal_commission_card_dialog_close_btn)
        detailBtn = view.findViewById(R.id.personal_commission_card_dialog_detail_btn)
        ratioTextView = view.findViewById(R.id.personal_commission_card_dialog_sub_title_value)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
