/*
 * Lays out one catalog page as a list: position 0 is the recommend module fed from articles[0],
 * position 1 is the header of articles[1], and later positions are its courses. View types follow
 * position alone, and onBindViewHolder picks its work by holder class. After articles changes,
 * callers must call notifyDataSetChanged, as the pager adapter does.
 */
package app.college.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.college.format.CountFormatter

import com.bumptech.glide.Glide
import com.valdanor.tormero.college.CollegeNoviceFragment
import com.valdanor.tormero.college.R
import com.valdanor.tormero.college.entity.CollegeArticleData

/**
 * Adapter of the college articles: a recommend module, then a header and the courses
 * of the second section.
 */
class CollegeArticleAdapter(fragment: CollegeNoviceFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private val fragment: CollegeNoviceFragment = fragment

  var articles: List<CollegeArticleData>? = null

  /**
   * Counts courses plus header plus recommend row, so 3 courses give 3 + 1 + 1 = 5 rows. With no
   * courses, or no second section, only the recommend row remains and the header never shows.
   */
  override fun getItemCount(): Int = articles
          ?.getOrNull(1)
          ?.child?.size
          ?.let { n -> n + (if (n > 0) 1 else 0) + 1 }
          ?: 1

  override fun getItemViewType(position: Int): Int {
    return when (position) {
      0 -> TYPE_REC_MODULE
      1 -> TYPE_SEC_HEADER
      else -> TYPE_SEC_ITEM
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      TYPE_SEC_ITEM -> LayoutInflater.from(parent.context)
              .inflate(R.layout.college_article_item, parent, false)
              .let { ArticleItemViewHolder(it, fragment) }

      TYPE_SEC_HEADER -> LayoutInflater.from(parent.context)
              .inflate(R.layout.college_article_header_item, parent, false)
              .let { ArticleHeaderViewHolder(it) }

      TYPE_REC_MODULE -> LayoutInflater.from(parent.context)
              .inflate(R.layout.college_article_rec_item, parent, false)
              .let { RecommendSectionHolder(it, fragment) }

      else -> throw IllegalArgumentException("unknown viewType $viewType")
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is RecommendSectionHolder) {
      val recommend: CollegeArticleData? = articles?.getOrNull(0)
      // An empty or missing recommend list hides the row but keeps its position, so course rows
      // still start at position 2.
      if (recommend != null && recommend.child?.isEmpty() == false) {
        holder.itemView.visibility = View.VISIBLE
        holder.title.text = recommend.title ?: "推荐课程"
        holder.adapter.apply {
          articles = recommend.child
          notifyDataSetChanged()
        }
      } else {
        holder.itemView.visibility = View.GONE
      }
      return
    }

    if (holder is ArticleHeaderViewHolder) {
      articles?.getOrNull(1)
              ?.let { sec ->
                holder.titleView.text = sec.title ?: "课程列表"
              }
      return
    }

    if (holder is ArticleItemViewHolder) {
      val section = articles?.getOrNull(1)

      // Course index is position minus 2, so the row at position 2 shows course 0.
      val article = section
              ?.run { child }
              ?.let { children -> children.getOrNull(position - 2) }

      if (article != null) {
        Glide.with(holder.itemView)
                .load(article.ext?.cover)
                .into(holder.imageView)

        holder.videoIcon.visibility = if (article.ext?.video.isNullOrEmpty()) View.GONE else View.VISIBLE

        holder.titleView.text = article.title ?: "  "
        // Counts below 10000 show as plain digits. Larger ones are divided by 10000 first, so
        // 25000 reaches the formatter as 2.5; negative counts also take the formatter path.
        holder.viewCountView.text = with(article.ext?.clickPvNum ?: 0) {
          if (this in 0 until 10000) toString() else CountFormatter.countFormat.format(this / 10000.0)
        }

        // Each bind sets a new listener carrying this row's course and index.
        holder.itemView.setOnClickListener(ArticleClickListener(holder, position - 2, article))
      }
      return
    }
  }

  private companion object {
    const val TYPE_SEC_ITEM = 3
    const val TYPE_SEC_HEADER = 2
    const val TYPE_REC_MODULE = 1
  }
}
