/*
 * Holds the title view that CollegeArticleAdapter fills with the second section's title or a
 * fallback text.
 */
package app.college.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valdanor.tormero.college.R

/**
 * Header view holder of the course list.
 */
class ArticleHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val titleView: TextView = itemView.findViewById(R.id.college_article_header_title)
}
