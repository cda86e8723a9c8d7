/*
 * Shows an untitled dialog where the user must tick an agreement toggle before the confirm button
 * does anything. The only state is isAgree. Each tap on the toggle flips it and calls updateViews,
 * which swaps the checkbox image and the confirm button background to match. Tapping the protocol
 * text opens a fixed document address through the router, whether or not the box is ticked. Once
 * agreed, confirm tells the host activity through onProtocolSigned and dismisses the dialog.
 */
package com.valdanor.tormero.home.dialog.commitment_letter

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.valdanor.tormero.home.R

import tormero.router.api.IRouter

/**
 * 展示商城协议签署弹窗
 */
class CommitmentLetterDialog : DialogFragment() {
    /**
     * The host activity must implement this, since the confirm handler casts activity to it.
     */
    interface SignMallProtocolCallBack {
        /**
         * 签署商城协议后回调
         */
        fun onProtocolSigned()
    }

    /**
     * Starts false on every new instance and is never written to the bundle. It picks the
     * drawables in updateViews and gates the confirm button.
     */
    private var isAgree = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.home_commitment_letter_dialog,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化界面
        updateViews()
        // 勾选同意
        view.findViewById<ImageView>(R.id.iv_home_commitment_letter_dialog_confirm)
            .setOnClickListener {
                isAgree = !isAgree
                updateViews()
            }

        // 查看协议
        view.findViewById<TextView>(R.id.tv_home_commitment_letter_dialog_confirm_content2)
            .setOnClickListener {
                // 跳转至协议界面
                val pdfUrl = "https://t16img.yangkeduo.com/mms_static/01e7ba4ec5ac9b6a5f3dce722e412598.pdf"
                (PlaybackStateCompatApi21.buildRouter(pdfUrl) as IRouter)
                    .go(context)
            }

        // 监听确认
        view.findViewById<Button>(R.id.btn_home_commitment_letter_dialog_confirm)
            .setOnClickListener {
                // Taps before agreeing are ignored and the dialog stays open.
                if (!isAgree) return@setOnClickListener
                (activity as SignMallProtocolCallBack).onProtocolSigned()

                // Allowing state loss lets the dismiss go through even after the activity has
                // saved its state.
                dismissAllowingStateLoss()
            }
    }

    /**
     * Returns without changing anything when the fragment has no context. Otherwise it picks the
     * ticked or default images from isAgree and applies them, so it must run only once the view
     * exists, because requireView throws otherwise.
     */
    fun updateViews() {
        val context = context
        val checkBoxDrawable: Drawable? = if (isAgree) {
            ContextCompat.getDrawable(context ?: return, R.drawable.home_commitment_letter_dialog)
        } else {
            ContextCompat.getDrawable(
                context ?: return,
                R.drawable.home_commitment_letter_dialog_default
            )
        }
        val confirmBtnDrawable: Drawable? = if (isAgree) {
            ContextCompat.getDrawable(
                context ?: return,
                R.drawable.home_dialog_commitment_letter_confirm_bg
            )
        } else {
            ContextCompat.getDrawable(
                context ?: return,
                R.drawable.home_dialog_commitment_letter_confirm_bg_default
            )
        }
        // A null drawable leaves the current image or background as it was.
        checkBoxDrawable?.let {
            requireView().findViewById<ImageView>(R.id.iv_home_commitment_letter_dialog_confirm)
                .setImageDrawable(it)
        }
        confirmBtnDrawable?.let {
            requireView().findViewById<Button>(R.id.btn_home_commitment_letter_dialog_confirm)
                .background = it
        }
    }
}
