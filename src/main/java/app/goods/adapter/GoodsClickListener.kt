/*
 * On a tap, hands the goods captured at construction to the callback and ignores the tapped view;
 * a null callback makes it a no-op.
 */
package app.goods.adapter

import android.view.View
import app.goods.callback.GoodsClickCallback
import com.valdanor.tormero.network.protocol.home.GoodsInfo

/**
 * FileName：GoodsClickListener
 * Description : 通用的商品项点击监听器
 */
class GoodsClickListener(
    val listener: GoodsClickCallback?,
    val goods: GoodsInfo,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener?.onGoodsClick(goods)
    }
}
