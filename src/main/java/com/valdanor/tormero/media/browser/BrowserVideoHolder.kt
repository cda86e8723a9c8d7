/*
 * Starts or pauses one gallery video cell as a page index shared through CounterViewModel changes,
 * and pauses and releases the video as the activity pauses and is destroyed. The constructor
 * registers the holder with the activity lifecycle and observes the view model's count, so the
 * activity must outlive the holder.
 */
package com.valdanor.tormero.media.browser

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.core.log.Logger
import com.valdanor.tormero.media.R
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.video.videoview.GalleryPddVideoView
import app.viewmodel.CounterViewModel

class BrowserVideoHolder(activity: BaseActivity, itemView: View) : RecyclerView.ViewHolder(itemView),
    DefaultLifecycleObserver, Observer<Any> {

    @JvmField
    var position: Int = 0
    val videoView = itemView.findViewById<GalleryPddVideoView>(R.id.app_photo_itemVideo)

    init {
        activity.lifecycle.addObserver(this)
        // The provider is keyed by the activity, so every holder built with the same activity
        // shares one CounterViewModel instance.
        val vm = ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory())
            .get(CounterViewModel::class.java)
        vm.count.observe(activity, this)
    }

    fun autoPause() {
        if (!videoView.isPlaying()) {
            return
        }
        Logger.i("BrowserVideoHolder", "autoPause")
        videoView.pausePlayback(false)
    }

    override fun onChanged(position: Any?) {
        val index = position as Int?
        Logger.i("BrowserVideoHolder", "onChanged :$index")
        if (index != null) {
            // For a holder at position 3, an emitted 3 starts the video unless the pause flag is
            // 2, and any other index pauses it only if it is playing; a null value changes
            // nothing.
            if (index == this.position) {
                // pause flag 2 keeps the video from starting on its own
                if (videoView.pauseFlag != 2) {
                    Logger.i("BrowserVideoHolder", "autoStart")
                    videoView.startPlayback()

                }

            } else {
                autoPause()
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.i("BrowserVideoHolder", "onDestroy")
        videoView.release()
    }

    override fun onPause(owner: LifecycleOwner) {
        Logger.i("BrowserVideoHolder", "onPause")
        autoPause()

    }

}
