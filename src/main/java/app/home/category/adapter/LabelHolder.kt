/*
 * Holds a horizontal label strip and the progress bar under it, and supplies the adapter that
 * fills the strip. LabelAdapter sizes each cell to a share of the screen width. It attaches a
 * LabelClickListener that forwards taps to whatever clickListener is set, and binds image, title
 * and mark from labels. Callers assign labels and clickListener directly, and the adapter does not
 * refresh itself when they change.
 */
package app.home.category.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.bumptech.glide.Glide
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.home.QueryLabelInfoResp
import ui.listener.IndexChangeListener
import java.util.ArrayList

/**
 * 标签依赖的holder
 */
class LabelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val labelList: RecyclerView = itemView.findViewById(R.id.rvLabel)
    val progressContainer: View = itemView.findViewById(R.id.flProgress)
    val progressBar: View = itemView.findViewById(R.id.progressLine)

    companion object {
        // Shared by all holders rather than per instance; LabelItemClickHandler sets it to true
        // after sending the user to login.
        var labelShown = false
    }

    class LabelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var clickListener: IndexChangeListener? = null
        var labels: MutableList<QueryLabelInfoResp.Result.Info?> = ArrayList()

        override fun getItemCount(): Int {
            return labels.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = holder as LabelItemHolder
            val info: QueryLabelInfoResp.Result.Info? =
                if (position >= 0 && position < labels.size) {
                    labels[position]
                } else {
                    null
                }

            Glide.with(itemHolder.itemView)
                .load(info?.imgUrl)
                .placeholder(R.drawable.home_label_placeholder)
                .into(itemHolder.itemView.findViewById<ImageView>(R.id.ivLabel));

            if (info?.title.isNullOrBlank()) {
                itemHolder.itemView.findViewById<TextView>(R.id.tvLabel).visibility = View.GONE
            } else {
                itemHolder.itemView.findViewById<TextView>(R.id.tvLabel).visibility = View.VISIBLE
                itemHolder.itemView.findViewById<TextView>(R.id.tvLabel).text = info?.title ?: ""
            }

            if (info?.mark.isNullOrBlank()) {
                itemHolder.itemView.findViewById<TextView>(R.id.tvMark).visibility = View.GONE
            } else {
                itemHolder.itemView.findViewById<TextView>(R.id.tvMark).visibility = View.VISIBLE
                itemHolder.itemView.findViewById<TextView>(R.id.tvMark).text = info?.mark
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.home_label_layout, parent, false)
            // 一屏最多显示5个标签
            val itemSiz = if (labels.size > 5) 5 else labels.size
            // With 3 labels on a 1080px screen each cell is 360px wide. With 8 labels each is
            // 216px, so five fill the screen and the rest scroll in.
            val width = ScreenUtil.screenWidth() / itemSiz

            // The width is fixed when the holder is created, so recycled cells keep the size from
            // the label count at that moment.
            val itemHolder = LabelItemHolder(view)
            view.setLayoutParams(view.getLayoutParams().apply {
                this.width = width
            })

            view.setOnClickListener(LabelClickListener(this, itemHolder))
            return itemHolder
        }

        class LabelItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
