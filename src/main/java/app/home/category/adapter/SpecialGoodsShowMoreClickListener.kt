/*
 * Reports a click to the callback with the clicked view's id, code 9 and the whole GoodsInfo, with
 * no position; a null callback does nothing.
 */
package app.home.category.adapter

import android.view.View
import app.home.common.listener.ItemActionListener
import com.valdanor.tormero.network.protocol.home.GoodsInfo

/**
 * 显示更多商品监听器
 */
class SpecialGoodsShowMoreClickListener(
    holder: GoodsMoreHolder,
    private val callback: ItemActionListener?,
    private val goods: GoodsInfo?,
    position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        callback?.onAction(v.id, 9, goods)
    }
}
