/*
 * Shows a rebate subsidy dialog for the first goods item and a rebate package amount, with its
 * text scaled to the screen width. Callers use prepareShow, which stores the goods list, jump URL
 * and package amount on the instance and then shows the dialog once the host activity can take
 * fragment transactions. onCreate dismisses the dialog if the list or URL is missing. A tap on the
 * body routes to jumpUrl. The close button does nothing until a countdown of about six seconds
 * ends, and both exits report to the host through IntPairListener.
 */
package com.valdanor.tormero.home.dialog.subsidy

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PddActivityThread
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.valdanor.core.ab.AbTest
import com.valdanor.core.log.Logger
import app.callback.IntPairListener
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import app.route.target.RealRouter
import app.home.search.CommissionFormatter
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 返利平台补贴弹窗新样式
 */
class SubsidyDialogV2 : DialogFragment() {
    /**
     * These are plain instance fields, not arguments, so a fragment that the FragmentManager
     * recreates starts with them null and onCreate dismisses it.
     */
    var goodsList: List<GoodsInfo>? = null
    var packageAmount: Int = 0
    var jumpUrl: String? = null

    /**
     * These views are bound in onViewCreated, and reading them before that throws.
     */
    private lateinit var goodsImage: ImageView
    private lateinit var goodsCommissionView: TextView
    private lateinit var closeBtn: TextView
    private lateinit var countDownView: TextView
    private lateinit var packageAmountView: TextView

    fun prepareShow(
        context: FragmentActivity,
        goodsList: List<GoodsInfo>?,
        jumpUrl: String?,
        packageAmount: Int,
        fm: FragmentManager
    ) {
        // Skips showing after state is saved, where show would throw, or when
        // CommandCommands.isActivityValid returns false.
        context.lifecycleScope.launch {
            if (context.supportFragmentManager.isStateSaved) return@launch
            if (!CommandCommands.isActivityValid(context)) return@launch
            // Set before show so that onCreate finds them in place.
            this@SubsidyDialogV2.goodsList = goodsList
            this@SubsidyDialogV2.jumpUrl = jumpUrl
            this@SubsidyDialogV2.packageAmount = packageAmount
            show(fm, "subsidy_dialog_v2")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
        // packageAmount has no such check and keeps its default of 0.
        if (goodsList == null || jumpUrl == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_subsidy_dialog_v2, container, false)
    }

    @SuppressLint("SetTextI18n", "GlideUsage")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 重新计算 dp multi
        val context = view.context
        var widthPixels = ScreenUtil.getDisplayMetrics(context).widthPixels
        // 宽度为 0 时的兜底处理
        if (widthPixels == 0 && AbTest.instance().isFlowControl("screen_utils_deal_with_zero_width_6360", false)) {
            if (ScreenUtil.displayWidth == -1) {
                ScreenUtil.displayWidth = ScreenUtil.getDisplayMetrics(context).widthPixels
            }
            if (ScreenUtil.displayWidth == 0 && AbTest.instance().isFlowControl("screen_utils_deal_with_zero_width_6360", false)) {
                try {
                    if (context is Activity) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ScreenUtil.displayWidth = context.window.windowManager.currentWindowMetrics.bounds.width()
                        } else {
                            context.window.windowManager.defaultDisplay.width
                            val decorView = context.window.peekDecorView()
                            if (decorView != null) {
                                ScreenUtil.displayWidth = decorView.width
                            }
                        }
                    }
                } catch (e: Throwable) {
                    Logger.e("ScreenUtil", "getDisplayWidthV3 error $e")
                }
                if (ScreenUtil.displayWidth == 0) {
                    Logger.e("ScreenUtil", "getDisplayHeightV3 error: height is 0!")
                }
            }
            widthPixels = ScreenUtil.displayWidth
        }
        // Screen width in dp over a 375 dp baseline: 1080 px at density 3 is 360 dp, so multi is
        // 0.96 and 20 px text becomes 19.2 px. Only direct TextView children of the root are
        // scaled.
        val multi =
            widthPixels * 1f / PddActivityThread.getApplication().resources.displayMetrics.density / 375
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                if (child is TextView) {
                    child.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        child.textSize * multi
                    )
                }
            }
        }

        goodsImage = view.findViewById(R.id.home_dialog_subsidy_goods_image)
        goodsCommissionView = view.findViewById(R.id.home_dialog_subsidy_goods_commission)
        packageAmountView = view.findViewById(R.id.home_dialog_subsidy_package_amount)
        goodsList?.let { goodsList ->
            val firstGoods = goodsList.getOrNull(0)
            if (firstGoods != null) {
                // 商品图
                Glide.with(goodsImage).load(firstGoods.goodsPic).into(goodsImage)
                // 商品返利
                val normalRebate = firstGoods.marketFeeCompat() * 1.0 / 100
                val rebate = firstGoods.subsidyFee * 1.0 / 100 + normalRebate
                var rebateStr = CommissionFormatter.formatCommission(rebate)
                // Formatted strings longer than five characters that have a decimal point are
                // redone with shortFormat, and negative rebates show as 0.
                if (rebateStr.length > 5 && rebateStr.contains(".")) {
                    rebateStr = CommissionFormatter.shortFormat.format(if (rebate > 0) rebate else 0)
                }
                goodsCommissionView.text = rebateStr
            }
        }
        // 返利包金额
        val packageAmount = packageAmount / 100
        packageAmountView.text = if (packageAmount >= 1000) {
            packageAmount.toString()
        }else{
            CommissionFormatter.formatCommission(this.packageAmount/100.0)
        }
        // 去我的返利
        view.setOnClickListener {
            dismissAllowingStateLoss()
            (activity as IntPairListener).onPair(11, 1)
            (PlaybackStateCompatApi21.buildRouter(jumpUrl) as RealRouter).go(view.context)
        }
        // 关闭
        countDownView = view.findViewById(R.id.home_dialog_subsidy_close_countdown)
        closeBtn = view.findViewById(R.id.home_dialog_subsidy_close)

        // 倒计时
        viewLifecycleOwner.lifecycle.coroutineScope.launch {
            // An empty listener makes the button clickable, so taps during the countdown stop here
            // instead of reaching the root's jump listener.
            closeBtn.setOnClickListener { }
            // Shows 5s down to 0s, six one-second ticks.
            for (i in 5 downTo 0) {
                countDownView.text = "" + i + "s"
                delay(1000)
            }
            countDownView.visibility = View.GONE
            // Opaque white marks the button as active once the countdown
            // ends.
            closeBtn.setTextColor(Color.WHITE)
            // Closing reports 11,0, which tells it apart from the jump's 11,1.
            closeBtn.setOnClickListener {
                dismissAllowingStateLoss()
                (activity as IntPairListener).onPair(11, 0)
            }
        }
    }

    /**
     * Needs no cleanup here, because the countdown's scope ends with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
