/*
 * Shows a list of GoodsInfo as rows with picture, name and price. Callers fill the public goods
 * list directly and must notify the adapter themselves, since nothing here does; getItemCount and
 * onBindViewHolder both read that list by position.
 */
package app.home.subsidy.ui

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.home.GoodsInfo

class SubsidyGoodsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public and mutable; after any change, a notify call is needed so the RecyclerView rebinds
     * rows to the new contents.
     */
    val goods = mutableListOf<GoodsInfo>()

    override fun getItemCount(): Int = goods.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.home_dialog_subsidy_goods_item,
                parent,
                false,
            )
        return SubsidyGoodsViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // The cast holds because onCreateViewHolder returns a SubsidyGoodsViewHolder for every
        // viewType.
        val viewHolder = holder as SubsidyGoodsViewHolder
        val item = goods[position]
        item?.let {
            // Loading into the same ImageView cancels any earlier request on it, so a recycled row
            // does not show the previous item's picture; the placeholder is also used on failure.
            Glide.with(holder.itemView.context)
                .load(it.goodsPic)
                .placeholder(R.drawable.home_ic_goods_placeholder)
                .error(R.drawable.home_ic_goods_placeholder)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(
                            ScreenUtil.dpToPx(2f),
                        ),
                    ),
                )
                .into(viewHolder.image)
            viewHolder.name.text = it.goodsName
            // Multiplying by 1.0 first makes the division happen in Double, so 1999 becomes 19.99
            // rather than being truncated to 19.
            val price = it.marketFeeCompat() * 1.0 / 100
            viewHolder.price.text = PlaybackStateCompatApi21.formatNumber(price)
        }
    }
}
