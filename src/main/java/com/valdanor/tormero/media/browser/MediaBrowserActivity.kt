/*
 * Shows media items from the launching intent in a horizontally paged list, with a page indicator,
 * a close button and a save button for images. onCreate reads the list and the start index, sets
 * up the adapter, scroll listener and start-edge snapping, and scrolls to the start item.
 * updateIndicator and updateSaveVisibility refresh the header for a given page index. saveImg
 * loads an image in a background coroutine and saves it on the UI thread, and onDestroy cancels
 * any save that is still running.
 */
package com.valdanor.tormero.media.browser

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valdanor.core.log.Logger
import com.valdanor.tormero.media.R
import com.valdanor.tormero.services.mediabrowser.MediaData
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.valdanor.router.annotation.Route
import app.media.adapter.BrowserCloseListener
import app.media.adapter.MediaBrowserScrollListener
import app.media.adapter.MediaPreviewAdapter
import app.media.adapter.StoragePermissionClickListener
import app.obtedor.util.PapmUtils
import app.ui.toast.task.ToastUtil
import app.viewmodel.CounterViewModel
import recyclerview.gravity.GravityPagerSnapHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Route("media_browser")
class MediaBrowserActivity : BaseActivity() {

    lateinit var indicatorText: TextView
    lateinit var saveText: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var closeButton: ImageView
    var mediaList: MutableList<MediaData>? = mutableListOf()
    /**
     * Stays 1 only when there is no intent, because a missing POSITION extra yields 0.
     */
    var position = 1
    lateinit var contentTitle: View
    var lastIndex: Int = 0


    /**
     * Holds the coroutines started by saveImg so that onDestroy can cancel them.
     */
    val jobs: MutableList<Job> = mutableListOf()
    /**
     * Looked up with this activity as owner, so holders built with this activity get the same
     * instance.
     */
    val viewModel: CounterViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        ).get(CounterViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_photo_fragment_media_browser)
        indicatorText = findViewById(R.id.tv_app_photo_indicator)
        recyclerView = findViewById(R.id.rv_app_photo_media)
        saveText = findViewById(R.id.tv_app_photo_save)
        contentTitle = findViewById(R.id.content_title)
        closeButton = findViewById(R.id.iv_app_photo_close)
        closeButton.setOnClickListener(BrowserCloseListener(this))
        if (intent != null) {
            // A missing extra leaves mediaList null, which skips the adapter and the indicator and
            // leaves the save button visible.
            mediaList = intent.getParcelableArrayListExtra("MEDIA_LIST")
            position = intent.getIntExtra("POSITION", 0)
        }
        updateIndicator(position)
        updateSaveVisibility(position)
        val manager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = manager
        mediaList?.let {
            recyclerView.adapter = MediaPreviewAdapter(it, this)
        }
        recyclerView.addOnScrollListener(MediaBrowserScrollListener(this, manager))
        val position = manager.findFirstCompletelyVisibleItemPosition()
        val snapHelper = GravityPagerSnapHelper(Gravity.START, true)
        snapHelper.attachToRecyclerView(recyclerView)

        // Opens the list at the start page read from the intent.
        recyclerView.scrollToPosition(this.position)
        saveText.setOnClickListener(StoragePermissionClickListener(this))

        PapmUtils.changeStatusBarColorInt(this, Color.BLACK, false)
        // Moves the title down by the status bar height so it sits below the black status bar, and
        // the change is made before the first layout pass.
        if (contentTitle.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = contentTitle.layoutParams as ViewGroup.MarginLayoutParams
            p.topMargin = ScreenUtil.getStatusBarHeight(resources)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        jobs.forEach {
            if (it.isActive) {
                it.cancel()
            }
        }
        jobs.clear()
    }

    fun updateSaveVisibility(index: Int) {
        // getOrNull makes an out-of-range index or a null list fall through to showing the save
        // button.
        val data = mediaList?.getOrNull(index)
        if (data?.isVideo == true) {
            saveText.visibility = View.GONE
        } else {
            saveText.visibility = View.VISIBLE
        }
    }

    fun updateIndicator(position: Int) {
        mediaList?.let {
            // Clamps the 1-based number into 1..size, so with 5 items index 0 shows 1/5 and index
            // 7 shows 5/5, and an empty list shows 0/0.
            val indexString = (position + 1).coerceAtLeast(1).coerceAtMost(mediaList!!.size)
            indicatorText.text = "$indexString/${mediaList!!.size}"
        }
    }


    //保存相册
    fun saveImg(url: String) {
        url.let { sourceUrl ->
            val job = GlobalScope.launch(Dispatchers.IO) {
                try {
                    val bitmap = Glide.with(this@MediaBrowserActivity).asBitmap().load(sourceUrl).submit().get()
                    // Saving and the toast happen on the main thread, and a load failure is only
                    // logged, with no toast.
                    this@MediaBrowserActivity.runOnUiThread {
                        if (bitmap != null) {
                            Logger.i("MediaBrowserActivity", "setupView realSavePosterToAlbum")
                            AlbumUtil.realSavePosterToAlbum(this@MediaBrowserActivity, bitmap)
                            ToastUtil.showToast("保存成功")
                        }
                    }
                } catch (e: Exception) {
                    Logger.e("MediaBrowserActivity", "save image", Log.getStackTraceString(e))
                }
            }
            jobs.add(job)
        }
    }

}
