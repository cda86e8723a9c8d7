/*
 * Glide target that sets each loaded drawable as the background of the in-use card holder's
 * itemView; clearing the load leaves the current background as it is.
 */
package personal.commissioncard

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class InUseCardBackgroundTarget(val cardHolder: InUseCardHolder) :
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
