/*
 * A RecyclerView adapter that shows a nullable list of articles as cards. It inflates
 * ArticleItemHolder views and fills each one with a Glide-loaded cover, a video badge and a title.
 * It also attaches a fresh RecommendArticleClickListener on every bind.
 */
package app.college.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valdanor.tormero.college.CollegeNoviceFragment
import com.valdanor.tormero.college.R
import com.valdanor.tormero.college.entity.CollegeArticleData

class RecommendArticleAdapter(val fragment: CollegeNoviceFragment): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var articles: List<CollegeArticleData>? = null

    override fun getItemCount(): Int {
        // A null list counts as zero items, so the list stays empty until articles is set.
        return articles?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds, because onCreateViewHolder only ever builds ArticleItemHolder.
        val holder = holder as ArticleItemHolder
        // An index past the end returns early and leaves the holder showing its previous contents.
        val article = articles?.getOrNull(position) ?: return

        Glide.with(holder.itemView)
            .load(article.ext?.cover)
            .centerCrop()
            .into(holder.cover)
        // The badge is hidden when video is null or an empty string.
        holder.videoIcon.visibility = if (article.ext?.video.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.title.text = article.title

        // The listener keeps the position as it was at bind time.
        holder.itemView.setOnClickListener(RecommendArticleClickListener(holder, position, article))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.college_article_rec_article_item, parent, false)
        return ArticleItemHolder(view, fragment)
    }
}
