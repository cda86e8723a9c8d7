/*
 * Draws a network image inline in text as a ReplacementSpan, with a second image for the pressed
 * state. The constructor copies a valid Builder, makes a colored rectangle or oval fallback, and
 * starts up to two Glide loads. Each result lands in firstDrawable or secondDrawable by comparing
 * its address with imageUrl and placeholderUrl. setPressed, driven by PressMovementMethod, decides
 * what displayDrawable returns, and getSize and draw both size and paint that choice.
 */
package text.span

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RectShape
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import ui.circle.CircleCropTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import java.lang.ref.WeakReference

class GlideCenterImageSpan(
    view: TextView,
    builder: Builder,
    clickListener: View.OnClickListener?
) : ReplacementSpan(), PressSpan {

    /**
     * Stays at its defaults, all zero and no addresses, when the passed builder has no positive
     * size.
     */
    private val builder: Builder = Builder()

    private val viewRef: WeakReference<TextView>

    private val clickListener: View.OnClickListener?

    private var fallbackDrawable: Drawable? = null

    private var firstDrawable: BitmapDrawable? = null

    private var secondDrawable: BitmapDrawable? = null

    private var pressed = false

    init {
        this.viewRef = WeakReference(view)
        this.clickListener = clickListener
        // 仅在图片尺寸有效时初始化
        if (builder.height > 0 && builder.width > 0) {
            this.builder.width = builder.width
            this.builder.height = builder.height
            this.builder.verticalOffset = builder.verticalOffset
            this.builder.horizontalOffset = builder.horizontalOffset
            this.builder.spacing = builder.spacing
            this.builder.oval = builder.oval
            this.builder.imageUrl = builder.imageUrl
            this.builder.placeholderUrl = builder.placeholderUrl
            this.builder.color = builder.color
            // 创建默认形状图
            val shapeDrawable = ShapeDrawable(if (builder.oval) OvalShape() else RectShape())
            shapeDrawable.paint.color = this.builder.color
            // The fallback takes the requested size; loaded images later take their own intrinsic
            // size.
            shapeDrawable.setBounds(0, 0, builder.width, builder.height)
            fallbackDrawable = shapeDrawable
            // 加载主图片
            loadImage(view.context, builder.imageUrl, builder.width, builder.height, builder.oval)
            // 加载按下状态图片
            loadImage(view.context, builder.placeholderUrl, builder.width, builder.height, builder.oval)
            // The shared PressMovementMethod is installed only when a pressed image is set, since
            // only then does touch state matter.
            if (builder.placeholderUrl != null) {
                PressMovementMethod.getInstance()?.let { view.movementMethod = it }
            }
        } else {
            // Nothing loads and fallbackDrawable stays null, so getSize returns 0 and draw paints
            // nothing.
            Logger.e(TAG, "is not valid")
        }
    }

    override fun setPressed(pressed: Boolean) {
        this.pressed = pressed
    }

    /**
     * While pressed there is no shape fallback, so this returns null until one image has loaded.
     */
    private fun displayDrawable(): Drawable? {
        return if (this.pressed) {
            secondDrawable ?: firstDrawable
        } else {
            firstDrawable ?: fallbackDrawable
        }
    }

    /**
     * 加载图片
     */
    private fun loadImage(context: Context, url: String?, width: Int, height: Int, oval: Boolean) {
        // An empty address, a context rejected by CommandCommands.isContextValid, or a
        // non-positive size skips the request.
        if (TextUtils.isEmpty(url) || !CommandCommands.isContextValid(context) || width <= 0 || height <= 0) {
            return
        }
        val glide = Glide
            .with(context)
            .load(url)
            .override(width, height)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .fitCenter()
        if (oval) {
            glide.transform(CircleCropTransform(context, ScreenUtil.dpToPx(0.5F).toFloat(), Color.WHITE))
        }
        glide.into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                if (!CommandCommands.isContextValid(context)) {
                    Logger.e(TAG, "context is not valid")
                    return
                }
                // The TextView is held weakly; once it is gone the result is dropped.
                val textView = viewRef.get() ?: run {
                    Logger.e(TAG, "view is null")
                    return
                }
                Logger.i(TAG, "url is %s", url)
                // When imageUrl and placeholderUrl are equal, only the main slot is filled,
                // because the first match wins.
                if (TextUtils.equals(builder.imageUrl, url)) {
                    // 主图片
                    // The previous image is replaced, not recycled: its bitmap belongs to Glide's
                    // cache, and with equal addresses both loads may bring the same bitmap.
                    firstDrawable = resource as? BitmapDrawable
                    firstDrawable?.let {
                        it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                    }
                    // Only the main image triggers a redraw; the pressed image appears on the next
                    // invalidate from touch handling.
                    textView.postInvalidate()
                } else if (TextUtils.equals(builder.placeholderUrl, url)) {
                    // 按下状态图片
                    val mutable = secondDrawable
                    mutable?.bitmap?.recycle()
                    // A result that is not a BitmapDrawable leaves this slot null.
                    secondDrawable = resource as? BitmapDrawable
                    secondDrawable?.let {
                        it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                    }
                }
            }
        })
    }

    /**
     * Called by PressMovementMethod on release over this span.
     */
    override fun onClick(view: View) {
        clickListener?.onClick(view)
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        displayDrawable()?.apply {
            // check whether bitmap is valid.
            if (this is BitmapDrawable) {
                val bitmap = this.bitmap
                // A missing or recycled bitmap leaves the span blank for this frame.
                if (null == bitmap || bitmap.isRecycled) {
                    Logger.e(TAG, "bitmap is recycle")
                    return
                }
            }
            // calculate y.
            val centerY = y
            val fontMetric = paint.fontMetrics
            // transY centers the drawable on the ascent-descent midline and textHeight on the
            // top-bottom midline; translateY is their average, e.g. y 100, ascent -28, descent 7,
            // top -32, bottom 9, height 20 give 79.5, 78.5 and 79.
            val transY = ((centerY + fontMetric.descent + centerY + fontMetric.ascent) / 2 -
                    this.bounds.bottom / 2f + builder.verticalOffset)
            // re-calculate y.
            val textHeight = ((centerY + fontMetric.bottom + centerY + fontMetric.top) / 2 -
                    this.bounds.bottom / 2f + builder.verticalOffset)
            val translateY = transY - (transY - textHeight) / 2
            // save and restore keep the translation from shifting text drawn after the span.
            canvas.save()
            canvas.translate(x + builder.horizontalOffset, translateY)
            this.draw(canvas)
            canvas.restore()
        }
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        val drawable = displayDrawable()
        val width = if (null == drawable) {
            this.builder.width + this.builder.horizontalOffset + this.builder.spacing
        } else {
            // return drawable size.
            val bounds: Rect = drawable.bounds
            // Ascent becomes the drawable height and descent zero, so the line grows to fit the
            // image; e.g. bounds 60 by 40, horizontalOffset 4 and spacing 6 give ascent -40 and
            // width 70.
            if (null != fontMetricsInt) {
                fontMetricsInt.ascent = -bounds.bottom
                fontMetricsInt.descent = 0
                fontMetricsInt.top = fontMetricsInt.ascent
                fontMetricsInt.bottom = 0
            }
            bounds.right + this.builder.horizontalOffset + this.builder.spacing
        }
        return width
    }

    /**
     * Read once by the constructor; later changes to a Builder do not reach the span.
     */
    class Builder {
        var width: Int = 0
        var height: Int = 0
        var verticalOffset: Int = 0
        var horizontalOffset: Int = 0
        var spacing: Int = 0
        var oval: Boolean = false
        var imageUrl: String? = null
        var placeholderUrl: String? = null

        @ColorInt
        var color: Int = 0

    }

    companion object {

        internal val TAG = "GlideCenterImageSpan"
    }
}
