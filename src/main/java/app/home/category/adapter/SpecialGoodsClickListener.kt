/*
 * Reports a click on one special goods entry with code 9, that entry and its position. It sends
 * the id of the view given at construction, not the id of the clicked view.
 */
package app.home.category.adapter

import android.view.View
import app.home.common.listener.ItemActionListener
import com.valdanor.tormero.network.protocol.home.GoodsInfo

/**
 * 特殊商品监听器
 */
class SpecialGoodsClickListener(
    private val view: View,
    private val goods: GoodsInfo.SpecialGoodsInfo.SpecialGoods?,
    holder: GoodsMoreHolder,
    private val callback: ItemActionListener?,
    info: GoodsInfo?,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback?.onAction(view.id, 9, goods, position)
    }
}
