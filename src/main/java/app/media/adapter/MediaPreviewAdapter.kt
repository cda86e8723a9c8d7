/*
 * Feeds a list of MediaData into a RecyclerView, picking a video or image holder per item.
 * getItemViewType decides the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder loads the item's URLs into it. Both holder kinds get the same BaseActivity.
 */
package app.media.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valdanor.tormero.media.R
import com.valdanor.tormero.media.browser.BrowserVideoHolder
import com.valdanor.tormero.services.mediabrowser.MediaData
import com.valdanor.tormero.ui_controller.activity.BaseActivity

class MediaPreviewAdapter(
    val mediaList: List<MediaData>,
    val activity: BaseActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return mediaList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Unknown view types fall back to the photo layout and an ImageViewHolder.
        val holder = when (viewType) {
            TYPE_VIDEO -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.app_photo_recycler_item_video, parent, false
                )
                BrowserVideoHolder(activity, itemView)
            }
            TYPE_IMAGE -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.app_photo_recycler_item_photo, parent, false
                )
                ImageViewHolder(activity, itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.app_photo_recycler_item_photo, parent, false
                )
                ImageViewHolder(activity, itemView)
            }
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        val media = mediaList.getOrNull(position)
        // Out-of-range positions and non-video items both count as images; e.g. a list of [photo,
        // video] gives types 0 then 1.
        return if (null == media || !media.isVideo) {
            TYPE_IMAGE
        } else {
            TYPE_VIDEO
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageViewHolder) {
            val media = mediaList.getOrNull(position)
            if (null != media) {
                // Glide loads sourceUrl into the image, scoped to the holder's activity.
                Glide.with(holder.activity).load(media.sourceUrl).into(holder.image)
            }
        } else if (holder is BrowserVideoHolder) {
            val media = mediaList.getOrNull(position)
            if (null != media) {
                // Records which list position this holder now shows.
                holder.position = position
                val previewUrl = media.previewUrl
                // The thumbnail is set only when a preview URL exists; the same sourceUrl feeds
                // both setVideoUrl and setVideoPath.
                if (null != previewUrl) {
                    holder.videoView.setThumbUrl(previewUrl)
                }
                holder.videoView.setVideoUrl(media.sourceUrl)
                holder.videoView.setVideoPath(media.sourceUrl)
            }
        }
    }

    companion object {
        /**
         * View-type codes returned by getItemViewType and matched in onCreateViewHolder.
         */
        private const val TYPE_IMAGE = 0
        private const val TYPE_VIDEO = 1
    }
}
