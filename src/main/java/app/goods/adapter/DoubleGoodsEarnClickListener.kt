/*
 * Reports a tap to the callback, if any, with the goods, the holder's earnContainer, the position
 * given at construction and act id EARN_BTN.
 */
package app.goods.adapter

import android.view.View
import app.goods.callback.GoodsActionCallback
import com.valdanor.tormero.network.protocol.home.GoodsInfo

/**
 * Description : 赚钱按钮点击监听器
 */
class DoubleGoodsEarnClickListener(
    val holder: DoubleGoodsViewHolder,
    val listener: GoodsActionCallback?,
    val goods: GoodsInfo,
    val position: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener?.onGoodsAction(goods, holder.earnContainer, position, "EARN_BTN")
    }
}
