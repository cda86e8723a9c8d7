/*
 * Reports a tap to the callback, if any, with the goods, the holder's itemView, the stored
 * position and the default act id GOODS_ITEM.
 */
package app.goods.adapter

import android.view.View
import app.goods.callback.GoodsActionCallback
import com.valdanor.tormero.network.protocol.home.GoodsInfo

/**
 * Description : 默认商品项点击监听器
 */
class SingleGoodsItemClickListener(
    val holder: SingleGoodsViewHolder,
    val listener: GoodsActionCallback?,
    val goods: GoodsInfo,
    val position: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener?.onGoodsAction(goods, holder.itemView, position)
    }
}
