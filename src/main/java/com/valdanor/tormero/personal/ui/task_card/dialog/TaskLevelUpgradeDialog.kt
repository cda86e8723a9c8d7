/*
 * Shows a level-upgrade notice whose content depends on the level argument. Callers put the level
 * and jump URL in arguments under KEY_LEVEL and KEY_JUMP_URL. onCreate copies them into fields,
 * and onViewCreated builds the title, level name, description, button action and icon from the
 * level. Level 1 offers a button that routes to jumpUrl, and level 2 only dismisses. Any other
 * level gets only the title, level name and close handler; the description, button and icon stay
 * as the layout defines them.
 */
package com.valdanor.tormero.personal.ui.task_card.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.valdanor.tormero.personal.R

/**
 * 升级浮层
 */
class TaskLevelUpgradeDialog : DialogFragment() {

    /**
     * Any value other than 1 or 2 is labelled " ".
     */
    var level: Int = -1

    var jumpUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
        // Stays -1 when there are no arguments. Bundle.getInt returns 0 when arguments exist but
        // lack the key.
        level = arguments?.getInt(KEY_LEVEL) ?: -1
        jumpUrl = arguments?.getString(KEY_JUMP_URL)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_task_level_upgrade, container, false)
    }

    @SuppressLint("GlideUsage")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val levelString = when (level) {
            1 -> "V1"
            2 -> "V2"
            else -> " "
        }
        val title = SpannableString("恭喜你，成功升级到${levelString}").apply {
            val start = indexOf(levelString)
            // Colors only the level label with ui_primary. For "V2", the prefix 恭喜你，成功升级到 is 9
            // characters, so the span covers 9 to 11.
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.ui_primary)),
                start,
                start + levelString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        view.findViewById<TextView>(R.id.task_level_upgrade_title)
            .text = title
        view.findViewById<TextView>(R.id.task_level_upgrade_level_name)
            .text = "$levelString" + "等级"

        when (level) {
            1 -> {
                view.findViewById<TextView>(R.id.task_level_upgrade_desc)
                    .text = "检测到您等级的变更，为您解锁新的任务栏目，快去赚取您的涨佣卡吧"
                view.findViewById<Button>(R.id.task_level_upgrade_btn_confirm)
                    .apply {
                        text = "去涨佣"
                    }
                view.findViewById<Button>(R.id.task_level_upgrade_btn_confirm)
                    .setOnClickListener {
                        // The local copy of the mutable field lets the null check smart-cast the
                        // value.
                        val jumpUrl = jumpUrl
                        // With no URL, a click does nothing and the dialog stays open.
                        if (jumpUrl.isNullOrEmpty()) {
                            return@setOnClickListener
                        }
                        PlaybackStateCompatApi21.buildRouter(jumpUrl).go(this@TaskLevelUpgradeDialog)
                        dismissAllowingStateLoss()
                    }
                // Glide.with(this) ties the icon load to this fragment's lifecycle.
                Glide.with(this)
                    .load("https://promotion.pddpic.com/upload/quickapp/3a7d90f5-0f02-4c64-8343-5369a56bf0a6.png.slim.png")
                    .into(view.findViewById<ImageView>(R.id.task_level_upgrade_icon))
            }

            2 -> {
                view.findViewById<TextView>(R.id.task_level_upgrade_desc)
                    .text = "此活动暂不对V2及以上等级用户开放\n敬请期待！"
                view.findViewById<Button>(R.id.task_level_upgrade_btn_confirm)
                    .apply {
                        text = "我知道了"
                    }
                view.findViewById<Button>(R.id.task_level_upgrade_btn_confirm)
                    .setOnClickListener {
                        dismissAllowingStateLoss()
                    }
                Glide.with(this)
                    .load("https://promotion.pddpic.com/upload/quickapp/5f164d90-35bb-4aa5-9091-96b004bccf27.png.slim.png")
                    .into(view.findViewById<ImageView>(R.id.task_level_upgrade_icon))
            }
        }

        // The close button dismisses for every level, including unknown ones.
        view.findViewById<ImageView>(R.id.task_level_upgrade_close)
            .apply {
                setOnClickListener {
                    dismissAllowingStateLoss()
                }
            }
    }

    companion object {
        /**
         * Both keys are read back in onCreate.
         */
        const val KEY_LEVEL = "key_level"
        const val KEY_JUMP_URL = "key_jump_url"
    }
}
