/*
 * Shows a dialog with three buttons, ok, feedback and cancel, each handed to its own listener
 * together with this dialog, so the actions live in those listeners rather than here. The layout
 * is inflated once into rootView and returned again on later onCreateView calls. An outside tap
 * does not close the dialog, while the back key does because isCancelable is true.
 */
package com.valdanor.tormero.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.valdanor.tormero.R
import app.splash.ui.listeners.PraiseMarketClickListener
import app.splash.ui.listeners.PraiseFeedbackClickListener
import app.splash.ui.listeners.PraiseCloseClickListener

class PersonUserPraiseDialog : DialogFragment() {

    private lateinit var rootView: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.commonAnimStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cancel settings sit inside this guard, so they are applied only on the first
        // inflation.
        if (!::rootView.isInitialized) {
            rootView = inflater.inflate(R.layout.layout_user_praise_dialog, container, false)
            dialog?.setCanceledOnTouchOutside(false)
            isCancelable = true
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnUserPraiseOk).setOnClickListener(PraiseMarketClickListener(this))
        view.findViewById<Button>(R.id.btnUserPraiseFeedBack).setOnClickListener(PraiseFeedbackClickListener(this))
        view.findViewById<Button>(R.id.btnUserPraiseCancel).setOnClickListener(PraiseCloseClickListener(this))
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
