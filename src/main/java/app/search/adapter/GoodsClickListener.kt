/*
 * Forwards a goods card click to the adapter's listener with the bound item and index; a null
 * listener ignores it.
 */
package app.search.adapter

import android.view.View
import com.valdanor.tormero.network.protocol.home.GoodsInfo

class GoodsClickListener(
    private val adapter: GoodsAdapter, private val goodsInfo: GoodsInfo, private val index: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.listener?.onAction(0, 6, goodsInfo, index)
    }

}
