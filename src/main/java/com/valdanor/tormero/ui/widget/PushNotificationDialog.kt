/*
 * Shows a title-less dialog that the user cannot dismiss by touching outside it or cancelling;
 * onCreate picks the style, and onCreateView inflates the layout once, then reuses that view.
 */
package com.valdanor.tormero.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.valdanor.tormero.R

import kotlinx.android.synthetic.main.push_notification_dialog_layout.*

class PushNotificationDialog : DialogFragment() {
    lateinit var rootView: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Blank_Dialog_Style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If this instance creates its view again, it returns the stored view, so the layout is
        // inflated only once.
        return if (this::rootView.isInitialized) rootView
        else inflater.inflate(R.layout.push_notification_dialog_layout, container, false).also {
            rootView = it
            dialog?.setCanceledOnTouchOutside(false)
            // Blocks dismissal by cancelling, including the back key.
            isCancelable = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnOpenPushNotification.setOnClickListener {
        }
    }
}
