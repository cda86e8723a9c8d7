package com.valdanor.tormero.personal.ui.commission_card.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valdanor.core.log.Logger
import com.valdanor.tormero.personal.R

class CommissionCardTextDialog : DialogFragment() {
    private var title: String? = null
    private var content: String? = null
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var closeBtn: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
        arguments?.let {
            // The "" default means a missing key yields an empty string rather than null.
            title = it.getString("title", "")
            content = it.getString("content", "")
        }
        // Also catches null arguments, where both fields stay null, and keys present with empty
        // values.
        if (title.isNullOrEmpty() || content.isNullOrEmpty()) {
            Logger.e(
                "CommissionCardTextDialog",
                "missing required data title=$title, content=$content"
            )
            // The removal is only committed to the transaction here; it is not executed inside
            // this call.
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.personal_commission_card_text_dialog, container, false)
        titleView = view.findViewById(R.id.personal_commission_card_dialog_title)
        contentView = view.findViewById(R.id.personal_commission_card_dialog_text_content)
        closeBtn = view.findViewById(R.id.personal_commission_card_dialog_close_btn)
        // Uses the values stored in onCreate, which runs before onCreateView.
        titleView.text = title
        contentView.text = content
        closeBtn.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
