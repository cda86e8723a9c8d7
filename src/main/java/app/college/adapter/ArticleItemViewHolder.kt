/*
 * Caches the cover, video icon, title and view count views of one course row; the owning fragment
 * is kept so a click listener can read its tab position.
 */
package app.college.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valdanor.tormero.college.CollegeNoviceFragment
import com.valdanor.tormero.college.R

/**
 * Item view holder of the course list.
 */
class ArticleItemViewHolder(itemView: View, val fragment: CollegeNoviceFragment) : RecyclerView.ViewHolder(itemView) {
  val imageView: ImageView = itemView.findViewById(R.id.college_article_image)
  val videoIcon: View = itemView.findViewById(R.id.college_article_icon_video)
  val titleView: TextView = itemView.findViewById(R.id.college_article_title)
  val viewCountView: TextView = itemView.findViewById(R.id.college_article_view_count)
}
