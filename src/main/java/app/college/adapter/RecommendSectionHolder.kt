/*
 * A view holder for a titled horizontal strip of recommended articles. Its init block attaches a
 * RecommendArticleAdapter to the inner RecyclerView and sets a horizontal LinearLayoutManager. It
 * also adds a decoration that spaces the cards. Callers fill the strip by setting
 * adapter.articles.
 */
package app.college.adapter

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.valdanor.tormero.college.CollegeNoviceFragment
import com.valdanor.tormero.college.R

class RecommendSectionHolder(itemView: View, fragment: CollegeNoviceFragment): RecyclerView.ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(R.id.college_article_rec_title)
    val list: RecyclerView = itemView.findViewById(R.id.college_article_rec_list)
    val adapter: RecommendArticleAdapter = RecommendArticleAdapter(fragment)

    init {
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                // Views without an adapter position, such as ones being removed, keep their
                // existing offsets.
                if (position != RecyclerView.NO_POSITION) {
                    // Every card gets a 12dp left gap, and only the last card also gets a 12dp
                    // right gap. With three items, position 2 gets 12dp on both sides, so the row
                    // has even 12dp margins at both ends.
                    outRect.set(
                        ScreenUtil.dpToPx(12F),
                        0,
                        if (position == adapter.itemCount - 1) ScreenUtil.dpToPx(12F) else 0,
                        0
                    )
                }
            }
        })
    }
}
