/*
 * Shows a dialog with a remotely loaded image and a close button, where tapping the image routes
 * to the URL passed in the fragment arguments under "jump_url". onCreate reads that URL and
 * dismisses at once when it is missing, and onViewCreated loads the image and wires both buttons.
 * Each button reports to the hosting MainActivity through onPair with 7 and then 1 for a jump or 0
 * for a close, then dismisses. The dialog must therefore be hosted by a MainActivity, or the cast
 * throws.
 */
package com.valdanor.tormero.ui.widget

import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.valdanor.tormero.R
import com.valdanor.tormero.ui.MainActivity
import app.route.target.RealRouter

class DuoDuoPackageMoneyDialog : DialogFragment() {

    /**
     * Set once in onCreate; a null value causes dismissal there.
     */
    private var jumpUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.commonAnimStyle)
        jumpUrl = arguments?.getString("jump_url")
        if (jumpUrl == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_duoduo_package_money_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivGoto = view.findViewById<ImageView>(R.id.iv_goto)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        Glide.with(view)
            .load("https://cdn.example/upload/quickapp/f94a9b01-a3e4-403d-96df-ca2d3ec8a520.png.slim.png")
            .into(ivGoto)
        // The order is route, then report 7/1, then dismiss; dismissAllowingStateLoss does not
        // throw if state was already saved.
        ivGoto.setOnClickListener {
            (PlaybackStateCompatApi21.buildRouter(jumpUrl) as RealRouter).go(this.activity)
            (this.activity as MainActivity).onPair(7, 1)
            dismissAllowingStateLoss()
        }
        ivClose.setOnClickListener {
            (this.activity as MainActivity).onPair(7, 0)
            dismissAllowingStateLoss()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
