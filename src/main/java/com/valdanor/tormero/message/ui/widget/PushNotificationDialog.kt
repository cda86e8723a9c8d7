/*
 * Shows a title-less dialog fragment built from the push prompt layout. Its button and close icon
 * get listeners that receive this fragment. Back presses and outside taps do nothing.
 */
package com.valdanor.tormero.message.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.valdanor.tormero.message.R
import app.message.push.dialog.DismissClickListener
import app.message.push.dialog.OpenSettingsClickListener

class PushNotificationDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the fragment builds its dialog.
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =
            inflater.inflate(R.layout.message_push_dialog_layout, container, false)
        dialog?.setCanceledOnTouchOutside(false)
        // Setting isCancelable on the fragment also covers the back key, which
        // setCanceledOnTouchOutside alone does not.
        isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnOpenPushNotification).setOnClickListener(
            OpenSettingsClickListener(
                this
            )
        )
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener(
            DismissClickListener(
                this
            )
        )
    }

    fun showDialog(manager: FragmentManager) {
        // Skips showing an instance that is already added, which would otherwise fail; the class's
        // simple name serves as the fragment tag.
        if (isAdded) return
        show(manager, PushNotificationDialog::class.java.simpleName)
    }
}
