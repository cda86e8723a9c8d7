/*
 * Shows a title and a block of text in a dialog with a close button. onCreate reads both values
 * from the fragment arguments, and onCreateView inflates the layout and puts them into its text
 * views.
 */
package com.valdanor.tormero.common_widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valdanor.core.log.Logger
import com.valdanor.tormero.common_widget.R

class LargeTextDialog : DialogFragment() {
    var title: String? = null
    var content: CharSequence? = null
    lateinit var titleView: TextView
    lateinit var contentView: TextView
    lateinit var closeBtn: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE, R.style.AlertDialogStyle
        )

        // When arguments exist, they replace title and content, and a missing key is read as an
        // empty string; without arguments, the values assigned to the fields before showing are
        // kept.
        arguments?.let {
            title = it.getString("title", "")
            content = it.getCharSequence("content", "")
        }
        // If either value is null or empty, the dialog logs this and dismisses itself without
        // waiting for state to be saved.
        if (title.isNullOrEmpty() || content.isNullOrEmpty()) {
            Logger.e(
                "LargeTextDialog",
                "missing required data title=$title, content=$content"
            )
            // 内容缺失
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.common_widget_large_text_dialog, container, false)
        titleView =
            view.findViewById(R.id.common_widget_large_text_dialog_title)
        contentView =
            view.findViewById(R.id.common_widget_large_text_dialog_text_content)
        closeBtn =
            view.findViewById(R.id.common_widget_large_text_dialog_close_btn)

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
