/*
 * Glide target that sets each loaded drawable as the background of the expired card holder's
 * itemView; clearing the load leaves the current background as it is.
 */
package personal.commissioncard

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ExpiredCardBackgroundTarget(val cardHolder: ExpiredCardHolder) :
    CustomTarget<Drawable>() {
    override fun onResourceReady(
        resource: Drawable,
        transition: Transition<in Drawable>?
    ) {
        cardHolder.itemView.background = resource
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
