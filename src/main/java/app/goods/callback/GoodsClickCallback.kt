/*
 * Receives a tapped goods item with no view or position attached.
 */
package app.goods.callback

import com.valdanor.tormero.network.protocol.home.GoodsInfo

interface GoodsClickCallback {
    fun onGoodsClick(goods: GoodsInfo)
}
