/*
 * Row holder for the hot sale channel: a ViewPager2 with tabs, a title, a show-more link, and
 * click handlers for goods and tags. A goods click checks the login state stored in KvStore. It
 * then either opens the sale list page and records a click event, or offers a login dialog. The
 * tracker and exposedIndexes are shared with HotSalePageChangeListener. Its onPageSelected must
 * run before a logged-in goods click, because getTrackUtil throws while trackUtil is null.
 */
package app.home.category.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.valdanor.core.log.Logger
import com.valdanor.tormero.common_widget.dialog.StandardDialog
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.tormero.network.protocol.home.QueryChannelConfigResp
import com.valdanor.tormero.network.protocol.home.QueryOptListResp
import com.valdanor.tormero.user.R as UserR
import com.valdanor.pinduoduo.tracker.ImStrings
import app.common.KvStore
import app.goods.callback.GoodsActionCallback
import app.goods.callback.GoodsOptionCallback
import app.network.config.UrlConfigDelegate
import app.util.StringHelper
import app.route.target.RealRouter
import app.validation.LoginClickListener
import android.support.v4.media.session.PlaybackStateCompatApi21
import impr.PageEventBuilder

class HotSaleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 热销单点击监听器
     * 检查是否已登录，未登录时弹出登录提示对话框
     * 已登录时跳转到热销单页面
     */
    val goodsClickListener = object : GoodsActionCallback {
        override fun onGoodsAction(goodsInfo: GoodsInfo, view: View, idx: Int, source: String) {
            val pass_id = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")
            // The user counts as logged in only when both stored ids are non-blank. The empty
            // default covers a missing key.
            val isLogin = !pass_id.isNullOrBlank() &&
                    KvStore.sDefault.getString("KV_DUO_ID", "").isNullOrBlank().not()
            /**
             * 已登录用户跳转到热销单页面
             * 未登录用户弹出登录提示
             */
            if (isLogin) {
                (StringHelper.buildFromBuilder(UrlConfigDelegate.delegate, StringBuilder(), "mobile/app-sale-list.html?full_screen=true") as RealRouter)
                    .go(itemView.context)
                itemView.findViewById<ImageView>(R.id.iv_channel_icon).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_channel_icon).visibility = View.VISIBLE
                // The click event carries the goods trackInfo and the caller's idx, under the same
                // element number as the page impressions.
                getTrackUtil().buildClickEvent().apply {
                    setPageElSn(4265080)
                    put("tack_info", goodsInfo.trackInfo)
                    put("idx", idx.toString())
                    send()
                }
                Logger.d("CategoryFragment", "TYPE_CHANNEL_HOT_SALE_LIST goods click: idx=%d", idx)
            } else {
                // Without a FragmentActivity context there is no fragment manager, so no login
                // dialog is shown and the click does nothing.
                val activity = itemView.context as? FragmentActivity
                activity?.let {
                    StandardDialog.Builder().apply {
                        setTitle(ImStrings.getString(UserR.string.base_session_expired))
                        setConfirmText(ImStrings.getString(UserR.string.base_go_to_login))
                        confirmListener = LoginClickListener(it)
                        setCancelText(ImStrings.getString(UserR.string.base_not_login_for_now))
                    }.showDialogSafely(it.supportFragmentManager, "login_dialog")
                }
            }
        }
    }

    /**
     * Opens a tag's jump url through the router, using the given view's context, when the url is
     * not blank. Option selection is ignored.
     */
    class TagClickHandler(private val view: View) : GoodsOptionCallback {

        override fun onTagClicked(tagDTO: GoodsInfo.NetworkUnifiedTagVO.TagDTO) {
            val url = tagDTO.tagJumpUrl
            if(!url.isNullOrBlank()){
                (PlaybackStateCompatApi21.buildRouter(url) as RealRouter).go(view.context)
            }
        }

        override fun onOptionSelected(opt: QueryOptListResp.Opt?) {
        }

    }

    val tagClickListener = TagClickHandler(itemView)

    /**
     * Channel config plus its goods, which ShowMoreClickListener passes as data with action code
     * 5.
     */
    class ChannelViewData {
        var config: QueryChannelConfigResp.Result.Config? = null
        var goods: List<GoodsInfo> = arrayListOf<GoodsInfo>()
    }

    /**
     * HotSalePageChangeListener indexes this list at 2p and 2p+1, so it must hold at least 2p+2
     * entries when page p is selected.
     */
    var goods: List<GoodsInfo> = arrayListOf<GoodsInfo>()
    val titleText: TextView = itemView.findViewById(R.id.tv_channel_title)
    val showMoreText: TextView = itemView.findViewById(R.id.tv_channel_show_more)
    internal var trackUtil: PageEventBuilder? = null
    val viewPager: ViewPager2 = itemView.findViewById(R.id.vp_channel)
    val tabLayout: TabLayout = itemView.findViewById(R.id.tl_channel)
    /**
     * Holds the page indexes already reported and starts out containing 0.
     */
    internal val exposedIndexes = mutableSetOf<Int>(0)
    /**
     * Gives a non-null view of trackUtil and throws UninitializedPropertyAccessException while it
     * is null.
     */
    fun getTrackUtil(): PageEventBuilder {
        return trackUtil
            ?: throw UninitializedPropertyAccessException("lateinit property trackUtil has not been initialized")
    }
}
