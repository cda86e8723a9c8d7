/*
 * Shows a dialog with a horizontal list of subsidy goods over a downloaded background, meant to be
 * opened through prepareShow. prepareShow loads the background on the IO dispatcher and waits for
 * it. It then checks that the activity can still take a fragment transaction, stores the goods and
 * jump address, and shows the dialog. onCreate dismisses at once if any of those three fields is
 * missing. Tapping the content dismisses, reports to the host activity through IntPairListener and
 * opens the jump address. The close button only works after a five-second countdown.
 */
package com.valdanor.tormero.home.dialog.subsidy

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valdanor.core.log.Logger
import app.callback.IntPairListener
import com.valdanor.tormero.home.R
import app.home.subsidy.ui.SubsidyGoodsAdapter
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import tormero.router.api.IRouter
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 展示补贴商品列表
 */
class SubsidyDialog : DialogFragment() {

    /**
     * Adds a 9dp left gap before every item except the first, so spacing falls only between items.
     */
    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Views with no holder or no known adapter position get no offset from this
            // decoration.
            parent.findContainingViewHolder(view) ?: return
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return
            outRect.set(if (position > 0) ScreenUtil.dpToPx(9f) else 0, 0, 0, 0)
        }
    }

    /**
     * Set by prepareShow from the downloaded image. If it is null when the dialog is created, the
     * dialog dismisses itself.
     */
    var backgroundDrawable: Drawable? = null
    lateinit var goodsListView: RecyclerView

    var goodsList: List<GoodsInfo>? = null
    var jumpUrl: String? = null

    lateinit var countDownView: TextView
    private lateinit var closeBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
        // Covers any creation that did not come through prepareShow, such as the fragment manager
        // recreating the dialog, because these plain fields are not restored.
        if (backgroundDrawable == null || goodsList == null || jumpUrl == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.home_subsidy_dialog,
            container,
            false
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化商品列表视图
        view.findViewById<View>(R.id.home_dialog_subsidy_main_frame).background = backgroundDrawable
        goodsListView = view.findViewById(R.id.home_dialog_subsidy_goods_list)
        // Copies goodsList into the adapter's own goods list. A null list leaves the adapter
        // empty.
        goodsListView.adapter = SubsidyGoodsAdapter().apply {
            goods.clear()
            goodsList?.let {
                goods.addAll(it)
            }
            notifyDataSetChanged()
        }
        goodsListView.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        goodsListView.addItemDecoration(SpacingDecoration())

        // 监听整体内容点击事件
        view.setOnClickListener {
            // The host activity must implement IntPairListener, because it is cast directly.
            // Content taps send 11 and 1, close taps send 11 and 0.
            dismissAllowingStateLoss()
            (activity as IntPairListener)
                .onPair(11, 1)

            (PlaybackStateCompatApi21.buildRouter(jumpUrl) as IRouter)
                .go(view.context)
        }

        // 初始化界面及close动作
        countDownView = view.findViewById(R.id.home_dialog_subsidy_close_countdown)
        closeBtn = view.findViewById(R.id.home_dialog_subsidy_close)
        // Bound to the view lifecycle, so the countdown and the later listener swap stop if the
        // view is destroyed first.
        viewLifecycleOwner.lifecycle.coroutineScope.launch {
            // Giving the close button a listener makes it consume taps during the countdown.
            // Otherwise those taps would fall through to the root view's handler and trigger the
            // jump.
            closeBtn.setOnClickListener(NoOpClickListener)
            // 此处开始时读秒
            for (i in 5 downTo 0) {
                countDownView.text = "${i}s"
                delay(1000)
            }

            // 当读秒结束后，显示文案
            countDownView.visibility = View.GONE
            closeBtn.setTextColor(Color.WHITE)
            // Closing reports to the host but, unlike a content tap, opens no address.
            closeBtn.setOnClickListener {
                dismissAllowingStateLoss()
                (activity as IntPairListener)
                    .onPair(11, 0)
            }
        }
    }

    /**
     * 准备展示
     */
    suspend fun prepareShow(
        context: FragmentActivity,
        goodsList: List<GoodsInfo>,
        jumpUrl: String,
        fm: FragmentManager
    ) {
        // 先获取背景图片，成功后再展示
        coroutineScope {
            // join inside coroutineScope makes prepareShow suspend until the image loads or fails.
            // A failure is logged and leaves backgroundDrawable null.
            GlobalScope.launch(Dispatchers.IO) {
                // 获取背景
                val backgroundDrawablePromise = try {
                    Glide.with(context)
                        .asDrawable()
                        .load("https://promotion.pddpic.com/upload/quickapp/8d001259-b15c-4060-8671-1a75d13a0b2a.png.slim.c1.png")
                        .submit()
                } catch (e: Exception) {
                    Logger.e("SubsidyDialog", e)
                    return@launch
                }

                // 等待获取数据
                backgroundDrawable = try {
                    // get blocks this IO thread until Glide finishes loading or throws.
                    backgroundDrawablePromise.get()
                } catch (e: Exception) {
                    Logger.e("SubsidyDialog", e)
                    return@launch
                }
            }.join()
        }

        // Gives up without showing when the load failed, the fragment manager has already saved
        // its state, or the activity is no longer alive.
        if (backgroundDrawable == null) {
            return
        }
        if (context.supportFragmentManager.isStateSaved) {
            return
        }
        if (!CommandCommands.isActivityAlive(context)) {
            return
        }

        // Stored before show so that onCreate and onViewCreated find them set.
        this.goodsList = goodsList
        this.jumpUrl = jumpUrl

        show(fm, "subsidy_dialog")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
