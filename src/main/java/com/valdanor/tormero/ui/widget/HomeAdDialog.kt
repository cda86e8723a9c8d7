/*
 * Shows a dialog whose image URL and jump URL come from the fragment arguments "image_url" and
 * "jump_url", each defaulting to an empty string when its key is absent. The view is inflated once
 * and cached in rootView. onViewCreated loads the image and passes this dialog to separate jump
 * and close click listeners, so what a tap does lives in those listeners.
 */
package com.valdanor.tormero.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.valdanor.tormero.R
import app.splash.ui.listeners.HomeAdJumpClickListener
import app.splash.ui.listeners.HomeAdCloseClickListener

class HomeAdDialog : DialogFragment() {
    private lateinit var imgUrl: String

    lateinit var jumpUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.commonAnimStyle)
        // Arguments must be set before the dialog is shown, because with none both lateinit fields
        // stay unassigned.
        this.arguments?.run {
            imgUrl = this.getString("image_url", "")
            jumpUrl = this.getString("jump_url", "")
        }
    }

    private lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Later onCreateView calls return the same view, and the cancel settings (an outside tap
        // or back both close the dialog) are applied only on the first inflation.
        if (!::rootView.isInitialized) {
            rootView = inflater.inflate(R.layout.layout_home_ad_dialog, container, false)
            dialog?.setCanceledOnTouchOutside(true)
            isCancelable = true
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Glide.with(this).load(imgUrl).into(view.findViewById<ImageView>(R.id.ivHomeAdDialog))
        view.findViewById<ImageView>(R.id.ivHomeAdDialog)
            .setOnClickListener(HomeAdJumpClickListener(this))
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener(HomeAdCloseClickListener(this))
    }
}
