/*
 * Holds one image page of the media browser; the image view is looked up once at creation, and
 * tapping it finishes the host activity.
 */
package app.media.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.media.R
import com.valdanor.tormero.ui_controller.activity.BaseActivity

class ImageViewHolder(
    var activity: BaseActivity,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    var image: ImageView

    init {
        image = itemView.findViewById(R.id.app_photo_itemImage)
        image.setOnClickListener(View.OnClickListener { activity.finish() })
    }
}
