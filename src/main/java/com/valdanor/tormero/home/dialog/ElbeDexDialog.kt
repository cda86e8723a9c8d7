/*
 * Shows a product read from a clipboard response in a dialog and records an impression event when
 * it is shown. The caller sets clipboardResult before the view is created. onCreateView then
 * inflates the layout once, binds the title, name, image and price, and picks one of two layouts
 * from isJinbaoGoods. One layout has price, tags and two link actions; the other has a note and a
 * single similar-goods action. Each layout sends its own impression event, carrying page
 * identifiers from the host activity through track. addTag builds the small label chips shown in
 * the tag row.
 */
package com.valdanor.tormero.home.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.auth.ClipboardResp
import com.valdanor.tormero.uikit.widget.dialog.BaseDialog
import com.valdanor.pinduoduo.event.EventBuilder
import app.elbedex.ConvertLinkClickListener
import app.elbedex.DismissClickListener
import app.elbedex.GoodsLinkClickListener
import app.elbedex.SimilarGoodsClickListener

import app.home.search.CommissionFormatter
import impr.PageInfoProvider
import com.valdanor.pinduoduo.basekit.util.ScreenUtil

class ElbeDexDialog : BaseDialog() {
    /**
     * Guards against re-inflation: once set, later onCreateView calls return this same view, so
     * binding and the impression event happen only once per dialog instance.
     */
    lateinit var rootView: View

    lateinit var tvTitle: TextView

    lateinit var btnClose: View

    lateinit var tvGoodsTitle: TextView

    lateinit var ivGoods: ImageView

    lateinit var tvViewRelative: TextView

    lateinit var tvNotJinbaoGoods: TextView

    lateinit var contentTag: LinearLayout

    lateinit var relativeNotesView: TextView

    lateinit var tvViewDetail: TextView

    lateinit var tvTransformLink: TextView

    lateinit var tvGoodsPricePre: TextView

    lateinit var tvGoodsPrice: TextView

    lateinit var ltGoodsPrice: View

    /**
     * Read only during the first onCreateView, so assigning it afterwards has no visible effect.
     */
    var clipboardResult: ClipboardResp.Result? = null

    /**
     * The style is applied before super.onCreate runs, so the dialog is built with the no-title
     * AlertDialogStyle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //设置样式
        setStyle(STYLE_NO_TITLE, com.valdanor.tormero.uikit.R.style.AlertDialogStyle)
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every view field is looked up inside this block, so the lateinit fields are safe to use
        // only after the first onCreateView call.
        if (!::rootView.isInitialized) {
            rootView =
                inflater.inflate(R.layout.home_dialog_clip_goods, container, false)
            tvTitle = rootView.findViewById<TextView>(R.id.tv_title)
            btnClose = rootView.findViewById<View>(R.id.btn_close)
            tvGoodsTitle = rootView.findViewById<TextView>(R.id.tv_goods_title)
            ivGoods = rootView.findViewById<ImageView>(R.id.iv_goods)
            tvViewRelative = rootView.findViewById<TextView>(R.id.tv_view_relative)
            tvNotJinbaoGoods = rootView.findViewById<TextView>(R.id.tv_not_jinbao_goods)
            contentTag = rootView.findViewById<LinearLayout>(R.id.content_tag)
            relativeNotesView = rootView.findViewById<TextView>(R.id.tv_relative_note)
            tvViewDetail = rootView.findViewById<TextView>(R.id.tv_view_detail)
            tvTransformLink = rootView.findViewById<TextView>(R.id.tv_transform_link)
            tvGoodsPricePre = rootView.findViewById<TextView>(R.id.tv_goods_price_pre)
            tvGoodsPrice = rootView.findViewById<TextView>(R.id.tv_goods_price)
            ltGoodsPrice = rootView.findViewById<View>(R.id.ll_goods_price)

            // The local copy lets the compiler treat the result as non-null below. When no result
            // was set, the dialog dismisses itself and returns the inflated but unbound view.
            var clipboardResult = clipboardResult ?: run {
                dismiss()
                return@onCreateView rootView
            }

            tvTitle.text = clipboardResult.title
            tvGoodsTitle.text = clipboardResult.goodsName
            btnClose.setOnClickListener(DismissClickListener(this))
            context?.let {
                Glide.with(it).load(clipboardResult.goodsPic).into(ivGoods)
            }

            // The price arrives in hundredths, and multiplying by 1.0 first keeps the division
            // fractional, so a value of 1999 becomes 19.99 before formatting.
            val priceVal = clipboardResult.afterCouponPrice * 1.0 / 100
            tvGoodsPrice.text = CommissionFormatter.formatCommission(priceVal)
            // This branch shows the price row, the tags, and the convert-link and goods-detail
            // actions, and hides the three views used by the other branch.
            if (clipboardResult.isJinbaoGoods) {
                tvNotJinbaoGoods.visibility = View.GONE
                tvViewRelative.visibility = View.GONE
                relativeNotesView.visibility = View.GONE
                ltGoodsPrice.visibility = View.VISIBLE
                // The prefix label is shown only when couponPrice is neither null nor empty.
                tvGoodsPricePre.visibility =
                    if (TextUtils.isEmpty(clipboardResult.couponPrice)) View.GONE else View.VISIBLE
                contentTag.visibility = View.VISIBLE
                // Tags are appended in call order, coupon price first and then fee rate. Because
                // this block runs once, the row does not collect duplicates.
                addTag(contentTag, clipboardResult.couponPrice)
                addTag(contentTag, clipboardResult.marketFeeRate)
                tvTransformLink.visibility = View.VISIBLE
                tvViewDetail.visibility = View.VISIBLE
                tvTransformLink.setOnClickListener(ConvertLinkClickListener(this))
                tvViewDetail.setOnClickListener(GoodsLinkClickListener(this, clipboardResult))

                //曝光埋点
                val track = track
                // Without a PageInfoProvider host activity, page_sn and page_id are sent as empty strings
                // instead of being left out.
                val pageSn = track?.getPageSn() ?: ""
                val pageId = track?.getPageId() ?: ""
                // The map is copied into a fresh EventBuilder, which holds op, both page
                // identifiers and the element number for this branch.
                val params = HashMap<String, String>(32)
                params["op"] = "impr"
                if (!TextUtils.isEmpty("page_id")) {
                    params["page_id"] = pageId
                }
                if (!TextUtils.isEmpty("page_sn")) {
                    params["page_sn"] = pageSn
                }
                params["page_el_sn"] = 5557890.toString()
                EventBuilder().also { it.params.putAll(params) }.send()
            } else {
                // Here the price, tags and both link actions are hidden, and the only action left
                // is viewing similar goods.
                tvTransformLink.visibility = View.GONE
                tvViewDetail.visibility = View.GONE
                contentTag.visibility = View.GONE
                ltGoodsPrice.visibility = View.GONE
                tvNotJinbaoGoods.visibility = View.VISIBLE
                relativeNotesView.visibility = View.VISIBLE
                tvViewRelative.visibility = View.VISIBLE
                tvViewRelative.setOnClickListener(SimilarGoodsClickListener(this, clipboardResult))

                //曝光埋点
                val track = track
                val pageSn = track?.getPageSn() ?: ""
                val pageId = track?.getPageId() ?: ""
                val params = HashMap<String, String>(32)
                params["op"] = "impr"
                if (!TextUtils.isEmpty("page_id")) {
                    params["page_id"] = pageId
                }
                if (!TextUtils.isEmpty("page_sn")) {
                    params["page_sn"] = pageSn
                }
                // The element number differs from the one in the other branch, so the two
                // impressions can be told apart in the sent events.
                params["page_el_sn"] = 5557876.toString()
                EventBuilder().also { it.params.putAll(params) }.send()
            }
        }
        return rootView
    }

    /**
     * Only a null tag is skipped. An empty string still produces an empty chip, and each call adds
     * one more child to the row.
     */
    fun addTag(contentTag: LinearLayout, tag: String?) {
        if (tag == null) {
            return
        }
        val textView = TextView(context)
        textView.apply {
            text = tag
            setBackgroundResource(R.drawable.home_bg_item_clip_goods_tag)
            // Chip size: 12dp text in a row 16dp high, with 2dp of side padding and a 4dp gap on
            // its right before the next chip.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(Color.parseColor("#FFE02E24"))
            var padding = ScreenUtil.dpToPx(2.0f)
            setPadding(padding, 0, padding, 0)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                ScreenUtil.dpToPx(16.0f)
            ).apply {
                setMargins(0, 0, ScreenUtil.dpToPx(4.0f), 0)
            }
            gravity = Gravity.CENTER_VERTICAL
        }
        contentTag.addView(textView)
    }


    /**
     * Resolved on each read from the hosting activity; null when the dialog is detached or the
     * host does not implement PageInfoProvider.
     */
    val track: PageInfoProvider?
        get() {
            // Any activity that does not implement the interface, or a missing activity, gives
            // null. Callers then fall back to empty page identifiers.
            return if (activity is PageInfoProvider) {
                activity as PageInfoProvider
            } else {
                null
            }
        }

    override fun onViewDestroyed() {
    }

    /**
     * Only the base behavior runs here, so the view fields and rootView still hold their views
     * after the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        const val defaultCode = 0
    }
}
