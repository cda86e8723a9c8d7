/*
 * Draws a speech-bubble outline with the fixed text centred inside: a rounded rectangle whose
 * bottom edge has a small triangular tip pointing down at (originX, originY). initPaints runs once
 * from init. It converts dp sizes to pixels, builds the paints and measures the text, and those
 * measurements fix the bubble's size. onDraw places the bubble from progress, which slides it
 * sideways past the fixed tip. It rebuilds the four corner ovals through the getter properties,
 * then traces the path and draws the text.
 */
package com.valdanor.tormero.personal.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.valdanor.tormero.personal.R
import kotlin.jvm.JvmOverloads

class GmvTextView @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


    private lateinit var mPaintInside: Paint
    private lateinit var mPaintFrame: Paint
    private lateinit var mPath: Path
    /**
     * Used as the vertical gap between the text and the bubble's top and bottom edges;
     * cornerRadius alone rounds the corners.
     */
    private var innerRadius: Float = 0f
    private var horizontalPadding = 0f
    private var cornerRadius = 0f
    private var verticalPadding = 0f
    private lateinit var mBounds: Rect
    private lateinit var textPaint: Paint
    private var textSize: Float = 0f
    /**
     * Fraction of the text width that lies left of the tip: at 0 the bubble extends right of
     * originX, at 1 it extends left, and at 0.5 it is centred over the tip. Only onDraw reads it,
     * so a new value shows on the next draw.
     */
    var progress: Float = 0f
    private var textWidth: Float = 0f
    private var textHeight: Float = 0f
    private lateinit var ovalLeftBottom: RectF
    private lateinit var ovalLeftTop: RectF
    private lateinit var ovalRightTop: RectF
    private lateinit var ovalRightBottom: RectF


    /**
     * Pixel position of the bubble's bottom tip in view coordinates; every other coordinate is
     * measured from it.
     */
    private var originX: Float = 114f
    private var originY: Float = 807f
    private var text = "GMV\u5df2\u5b8c\u62100.0\uff0c\u8fd8\u5dee1000.0\uff0c\u8fbe\u52301000.0"

    /**
     * Recomputed on every read from the current progress; the cached copies below are taken in
     * initPaints and refreshed in onDraw.
     */
    private val ovalLeftBottom1: RectF
        get() {
            // Each corner oval is a 2*cornerRadius square, so arcTo draws a quarter circle of
            // radius cornerRadius. The left edge lies textWidth*progress + horizontalPadding left
            // of the tip: textWidth 200, progress 0.25 and horizontalPadding 24 put it at originX
            // - 74.
            return RectF(
                    (originX - textWidth * progress - horizontalPadding),
                    originY - verticalPadding - cornerRadius * 2,
                    (originX - textWidth * progress - horizontalPadding) + cornerRadius * 2,
                    originY - verticalPadding
            )
        }

    private val ovalLeftTop1: RectF
        get() {
            // The top edge is the bottom edge (originY - verticalPadding) minus textHeight minus
            // 2*innerRadius, so the inner height is the text plus innerRadius above and below.
            return RectF(
                    (originX - textWidth * progress - horizontalPadding),
                    originY - verticalPadding - textHeight - 2 * innerRadius,
                    (originX - textWidth * progress - horizontalPadding) + cornerRadius * 2,
                    (originY - verticalPadding - textHeight - 2 * innerRadius) + cornerRadius * 2
            )
        }

    private val ovalRightBottom1: RectF
        get() {
            // The right edge is the left edge plus textWidth + 2*horizontalPadding, so progress
            // moves the bubble without changing its width.
            return RectF(
                    ((1 - progress) * textWidth + originX + horizontalPadding) - cornerRadius * 2,
                    originY - verticalPadding - cornerRadius * 2,
                    (1 - progress) * textWidth + originX + horizontalPadding,
                    originY - verticalPadding
            )
        }

    private val ovalRightTop1: RectF
        get() {
            return RectF(
                    ((1 - progress) * textWidth + originX + horizontalPadding) - cornerRadius * 2,
                    originY - textHeight - verticalPadding - 2 * innerRadius,
                    ((1 - progress) * textWidth + originX + horizontalPadding),
                    (originY - textHeight - verticalPadding - 2 * innerRadius) + cornerRadius * 2
            )
        }


    /**
     * This block runs after the property initializers above it, so text already holds its value
     * when initPaints measures it. Declaring it before them would measure text before it is
     * assigned.
     */
    init {
        initPaints()
    }

    private fun initPaints() {
        // Sizes become pixels for the current screen density, so the bubble scales with density
        // while originX and originY stay in raw pixels.
        textSize = dpToPx(13f)
        innerRadius = dpToPx(7f)
        horizontalPadding = dpToPx(8f)
        cornerRadius = dpToPx(2f)
        verticalPadding = dpToPx(4f)
        mPath = Path()
        mBounds = Rect()
        mPaintFrame = Paint()
        mPaintFrame.color = ContextCompat.getColor(
                context,
                R.color.personal_gmv_frame
        )
        mPaintFrame.style = Paint.Style.STROKE
        mPaintFrame.isAntiAlias = true
        mPaintFrame.strokeWidth = dpToPx(0.5f)

        mPaintInside = Paint()
        mPaintInside.style = Paint.Style.FILL
        mPaintInside.color = ContextCompat.getColor(
                context,
                R.color.personal_gmv_inside
        )
        // Alpha runs from 0 to 255, so the fill is about 2% opaque, a faint tint. It is set after
        // the colour because setting a colour also replaces the alpha.
        mPaintInside.alpha = 6


        textPaint = Paint()
        textPaint.color = ContextCompat.getColor(context, R.color.personal_gmv_comment_color)
        textPaint.textSize = textSize
        textPaint.typeface = Typeface.DEFAULT
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.flags = Paint.ANTI_ALIAS_FLAG
        // The text is measured only here. textWidth and textHeight come from the tight ink bounds
        // of the text, not its advance width.
        textPaint.getTextBounds(text, 0, text.length, mBounds)
        textWidth = mBounds.width().toFloat()
        textHeight = mBounds.height().toFloat()
        // The corner rectangles start from progress as it is now, normally 0; onDraw refreshes
        // them so the arcs follow later changes to progress.
        ovalLeftBottom = ovalLeftBottom1
        ovalLeftTop = ovalLeftTop1
        ovalRightTop = ovalRightTop1
        ovalRightBottom = ovalRightBottom1
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The corner ovals are rebuilt from the current progress before the path uses them. The
        // path then runs from the tip up the left side of a small triangle, clockwise round the
        // four rounded corners, and back down the triangle's right side to the tip.
        ovalLeftBottom = ovalLeftBottom1
        ovalLeftTop = ovalLeftTop1
        ovalRightTop = ovalRightTop1
        ovalRightBottom = ovalRightBottom1
        // 最下面的点
        mPath.moveTo(originX, originY)
        // 左边的边
        mPath.lineTo(originX - verticalPadding, originY - verticalPadding)
        // 左下方的线
        mPath.lineTo(
                originX - textWidth * progress - horizontalPadding + cornerRadius,
                originY - verticalPadding
        )
        // 左下角圆弧
        mPath.arcTo(ovalLeftBottom, 90f, 90f)

        // 左边的边
        mPath.lineTo(
                originX - textWidth * progress - horizontalPadding,
                originY - textHeight - verticalPadding - 2 * innerRadius + cornerRadius
        )
        // 左上角圆弧
        mPath.arcTo(ovalLeftTop, 180f, 90f)

        // 上面的线
        mPath.lineTo(
                ((1 - progress) * textWidth + originX + horizontalPadding) - cornerRadius,
                originY - textHeight - verticalPadding - 2 * innerRadius
        )
        // 右上角圆弧
        mPath.arcTo(ovalRightTop, 270f, 90f)

        // 右边的边
        mPath.lineTo(
                ((1 - progress) * textWidth + originX + horizontalPadding),
                originY - verticalPadding - cornerRadius
        )
        // 右下角的圆弧
        mPath.arcTo(ovalRightBottom, 0f, 90f)

        // 右下方的线
        mPath.lineTo(
                originX + verticalPadding,
                originY - verticalPadding
        )
        // 自动连起来了
        mPath.close()
        // arcTo without forceMoveTo joins each arc to the line before it, making the outline one
        // closed contour. The stroke is drawn first and the nearly transparent fill over it.
        canvas.drawPath(mPath, mPaintFrame)
        canvas.drawPath(mPath, mPaintInside)

        // With textAlign CENTER, the drawText x of (0.5 - progress)*textWidth + originX is the
        // bubble's horizontal midpoint: its left edge plus horizontalPadding plus half the text
        // width.
        val fontMetrics = textPaint.fontMetrics
        val top = fontMetrics.top //为基线到字体上边框的距离
        val bottom = fontMetrics.bottom //为基线到字体下边框的距离
        // Centres the font's top-to-bottom box on the bubble's inner centre; fontMetrics.top is
        // negative, so subtracting (top + bottom)/2 moves the baseline down. Example: a centre of
        // 100 with top -12 and bottom 3 gives a baseline of 104.5.
        val textBaseY = originY - verticalPadding - (textHeight / 2) - innerRadius - top / 2 - bottom / 2

        // 文字的中心位置
        canvas.drawText(
                text,
                (0.5f - progress) * textWidth + originX,
                textBaseY,
                textPaint
        )
    }


    /**
     * COMPLEX_UNIT_DIP multiplies by displayMetrics.density, so at density 3 the value 13f becomes
     * 39f. It reads the view's resources, which the View constructor has already set up before
     * init runs.
     */
    private fun dpToPx(dp: Float): Float {
        val resources = resources
        val metrics = resources.displayMetrics
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                metrics
        )
    }
}
