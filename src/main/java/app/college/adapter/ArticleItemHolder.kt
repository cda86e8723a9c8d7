/*
 * A view holder that looks up the cover image, video badge and title views of one recommended
 * article card once, when it is created, so that binding does not search the layout again.
 */
package app.college.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.college.CollegeNoviceFragment
import com.valdanor.tormero.college.R

/**
 * The fragment is kept here so that RecommendArticleClickListener can read its tabPosition when a
 * card is tapped.
 */
class ArticleItemHolder(itemView: View, val fragment: CollegeNoviceFragment): RecyclerView.ViewHolder(itemView) {
    val cover: ImageView = itemView.findViewById(R.id.college_article_rec_article_image)
    val videoIcon: View = itemView.findViewById(R.id.college_article_rec_article_video_icon)
    val title: TextView = itemView.findViewById(R.id.college_article_rec_article_title)
}
