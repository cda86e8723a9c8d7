/*
 * Glide listener that makes each loaded GIF play a single loop and leaves all other handling to
 * Glide.
 */
package app.home.category.adapter

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GifLoopListener : RequestListener<GifDrawable> {

    override fun onResourceReady(
        resource: GifDrawable,
        model: Any?,
        target: Target<GifDrawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        /**
         * 设置GIF播放次数为1次
         */
        if (resource is GifDrawable) {
            resource.setLoopCount(1)
        }
        // Returning false lets Glide go on to put the drawable into the target as usual.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<GifDrawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false leaves failure handling, such as error placeholders, to Glide.
        return false
    }
}
