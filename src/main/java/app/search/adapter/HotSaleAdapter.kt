/*
 * Lays goods out two per row, using HotSaleChannelHolder for each row's view and binding its first
 * and second items from consecutive entries of goodsList. goodsListener and tabListener are passed
 * on to every item bind.
 */
package app.search.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.goods.callback.GoodsActionCallback
import app.goods.callback.GoodsOptionCallback
import app.home.holder.HotSaleChannelHolder
import com.valdanor.tormero.network.protocol.home.GoodsInfo

class HotSaleAdapter(
    val goodsList: List<GoodsInfo>,
    val goodsListener: GoodsActionCallback?,
    val tabListener: GoodsOptionCallback?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows are pairs: six or more goods give three rows, five give 2 so the fifth item is not
     * shown, and one gives 0.
     */
    override fun getItemCount(): Int {
        return if (goodsList.size >= 6) {
            3
        } else {
            goodsList.size / 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as HotSaleViewHolder) {
            if (goodsList.isNotEmpty()) {
                // Row 2 maps to indices 4 and 5, and getItemCount keeps rightIndex within the
                // list.
                val leftIndex = position * 2
                val rightIndex = leftIndex + 1
                channelItemView.apply {
                    val firstInfo = goodsList[leftIndex]
                    val secondInfo = goodsList[rightIndex]

                    // The boolean marks the left item as true and the right item as false.
                    firstItem.bind(firstInfo, leftIndex, true, goodsListener, tabListener)
                    secondItem.bind(secondInfo, rightIndex, false, goodsListener, tabListener)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val channelItemView = HotSaleChannelHolder(
            LayoutInflater.from(parent.context), parent
        )
        return HotSaleViewHolder(channelItemView)
    }

    inner class HotSaleViewHolder(hotSaleListChannelItemView: HotSaleChannelHolder) : RecyclerView.ViewHolder(
        hotSaleListChannelItemView.root
    ) {
        val channelItemView = hotSaleListChannelItemView
    }

}
