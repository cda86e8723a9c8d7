/*
 * Shows a task-card overlay whose two images are fetched before the dialog exists.
 * showTaskCardDialog loads both drawables with Glide inside an IO coroutine. It waits for them on
 * the main thread and skips showing if a load failed, the fragment manager's state is saved, or
 * CommandCommands.isActivityAlive returns false. It then hands the drawables to the cardImage and
 * confirmBackground fields. After the view is created, a three-second countdown on the confirm
 * button ends in openMissionAndDismiss, which the confirm button also triggers; the close button
 * and that method both report to the host through IntPairListener.onPair, with second argument 0
 * or 1 respectively.
 */
package com.valdanor.tormero.personal.ui.task_card.dialog

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.valdanor.core.log.Logger
import app.callback.IntPairListener
import app.network.config.UrlConfigDelegate
import com.valdanor.tormero.personal.R
import app.route.target.RealRouter
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 任务卡浮层对话框
 */
class TaskCardDialog : DialogFragment() {
    /**
     * Holds the countdown started in onViewCreated; onDestroy cancels it so it stops touching the
     * button or opening the mission page once the fragment is gone.
     */
    private var countDownJob: Job? = null

    /**
     * Set by showTaskCardDialog before show(); these fields are not put into arguments, so a
     * dialog recreated from saved state finds them null.
     */
    var cardImage: Drawable? = null
    var confirmBackground: Drawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
        // Missing drawables, for example after recreation, make the dialog close itself instead of
        // showing empty images.
        if (cardImage == null || confirmBackground == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.personal_task_card_dialog, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownJob?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置图片
        view.findViewById<ImageView>(R.id.task_card_dialog_image).setImageDrawable(cardImage)
        // 关闭按钮
        view.findViewById<ImageView>(R.id.task_card_dialog_btn_close).setOnClickListener {
            // The host activity must implement IntPairListener, otherwise this cast throws.
            dismissAllowingStateLoss()
            (activity as IntPairListener).onPair(9, 0)
        }
        // 确认按钮
        view.findViewById<Button>(R.id.task_card_dialog_btn_confirm).apply {
            background = confirmBackground
        }
        view.findViewById<Button>(R.id.task_card_dialog_btn_confirm).setOnClickListener {
            openMissionAndDismiss()
        }
        // 倒计时结束后自动进入任务中心
        countDownJob = GlobalScope.launch(Dispatchers.Main) {
            // Counts 3, 2, 1, 0 with one second between steps. The label is written before the
            // check, so "（0s）" appears just before openMissionAndDismiss runs, about three seconds
            // after the view is created.
            var count = 3
            while (true) {
                view.findViewById<Button>(R.id.task_card_dialog_btn_confirm).text = countDownText(count)
                if (count <= 0) {
                    openMissionAndDismiss()
                    break
                }
                delay(1000L)
                count--
            }
        }
    }

    /**
     * Reached from both the confirm button and the end of the countdown. It builds a router for
     * the gateway's mission.html with full_screen=true, navigates, reports onPair(9, 1) to the
     * host, and then dismisses.
     */
    private fun TaskCardDialog.openMissionAndDismiss() {
        // 打开任务中心
        val router = (PlaybackStateCompatApi21.buildRouter("${UrlConfigDelegate.delegate.gatewayIps}mobile/mission.html?full_screen=true") as RealRouter)
            .buildRouter(this@TaskCardDialog)
        // The router can be null; then nothing is opened, but the host is still notified and the
        // dialog still dismissed.
        router?.go(this@TaskCardDialog)
        (activity as IntPairListener).onPair(9, 1)
        dismissAllowingStateLoss()
    }

    /**
     * Returns "立即参与（Ns）" with only the bracketed part styled at 15dp in translucent white. For
     * i=3, count is "（3s）" of length 4, so start is 4 and end is 8.
     */
    private fun countDownText(i: Int): CharSequence {
        val count = "（${i}s）"
        // 设置 "（3s）" 为 15 字号
        val countSize = AbsoluteSizeSpan(ScreenUtil.dpToPx(15.0f))
        val countColor = ForegroundColorSpan(Color.parseColor("#cdffffff"))
        return SpannableString( "立即参与$count"
        ).apply {
            val start = indexOf(count)
            val end = start + count.length
            setSpan(countSize, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(countColor, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    companion object {
        fun showTaskCardDialog(context: FragmentActivity) {
            // Runs on Main so the later checks and show() happen on the UI thread, while the
            // blocking Glide get() calls go to the inner IO job.
            GlobalScope.launch(Dispatchers.Main) {
                var bgImage: Drawable? = null
                var btnImage: Drawable? = null
                // Both loads share one try. If the first throws, the second is never attempted and
                // both drawables stay null.
                val preload = GlobalScope.launch(Dispatchers.IO) {
                    try {
                        bgImage = Glide.with(context)
                            .asDrawable()
                            .load("https://promotion.pddpic.com/upload/quickapp/12c37d7f-969a-4e04-beff-5b7ce009fc90.png.slim.png")
                            .submit()
                            .get()
                        btnImage = Glide.with(context)
                            .asDrawable()
                            .load("https://promotion.pddpic.com/upload/quickapp/5e11832f-8418-49fa-af1d-1003add39d92.png.slim.png")
                            .submit()
                            .get()
                    } catch (e: Exception) {
                        Logger.e("TaskCardDialog", e)
                    }
                }
                // join suspends without blocking the main thread until both loads have finished or
                // failed.
                preload.join()
                if (bgImage == null || btnImage == null) {
                    // 加载资源出错了 不弹浮层了
                    return@launch
                }
                // 因为此时页面可能已经不在了 需要再次判断
                if (context.supportFragmentManager.isStateSaved) {
                    return@launch
                }
                if (!CommandCommands.isActivityAlive(context)) {
                    return@launch
                }
                // The fields are set before show() so that onCreate sees non-null drawables.
                TaskCardDialog().apply {
                    this.cardImage = bgImage
                    this.confirmBackground = btnImage
                }.show(context.supportFragmentManager, "task_card_dialog")
            }
        }
    }
}
