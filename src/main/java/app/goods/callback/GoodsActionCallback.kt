package app.goods.callback

import android.view.View
import com.valdanor.tormero.network.protocol.home.GoodsInfo

interface GoodsActionCallback {
    /**
     * act_id defaults to "GOODS_ITEM" for a plain item tap; earn-button taps pass "EARN_BTN".
     */
    fun onGoodsAction(goods: GoodsInfo, view: View, position: Int, act_id: String = "GOODS_ITEM")
}
