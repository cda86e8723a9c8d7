/*
 * Glide transformation that crops a bitmap into a circle, optionally ringed by a solid border. The
 * source is scaled to cover the requested size. It is then drawn through a shader into a square
 * bitmap whose side is the shorter scaled dimension, border stroke first and the image circle
 * inside it.
 */
package ui.circle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.text.Charsets.UTF_8

/**
 * 带边框的圆形剪裁专用类
 */
class CircleCropTransform: BitmapTransformation {
    val borderWidth: Float
    val borderColor: Int

    constructor(context: Context?, borderWidth: Float, borderColor: Int) {
        this.borderWidth = borderWidth
        this.borderColor = borderColor
    }

    public override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val sourceWidth = toTransform.width
        val sourceHeight = toTransform.height
        val scale: Float
        val matrix = Matrix()
        // The larger ratio makes the image cover both output sides: a 200x100 source for a 100x100
        // output gives max(0.5, 1.0) = 1.0.
        scale = max(
            outWidth / sourceWidth.toFloat(),
            outHeight / sourceHeight.toFloat()
        )
        matrix.setScale(scale, scale)
        val destinationWidth = (scale * sourceWidth).toInt()
        val destinationHeight = (scale * sourceHeight).toInt()
        val targetLength = min(destinationWidth, destinationHeight)
        // Leaves room for half the stroke on each side: a 100 px side with a 4 px border gives
        // radius 48, centred at 2 + 48 = 50.
        val destinationRadius = (targetLength - borderWidth) / 2.0f
        val config =
            if (toTransform.config != null) toTransform.config else Bitmap.Config.ARGB_8888
        val result = pool[targetLength, targetLength, config]
            ?: Bitmap.createBitmap(targetLength, targetLength, config)
        val canvas = Canvas(result)
        val paint = Paint()
        val shader =
            BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Only a scale is set, with no translation, so the circle shows the top-left square of the
        // scaled image.
        shader.setLocalMatrix(matrix)
        paint.shader = shader
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        if (borderWidth > 0) {
            val paintBorder = Paint()
            paintBorder.style = Paint.Style.STROKE
            paintBorder.isAntiAlias = true
            paintBorder.color = borderColor
            paintBorder.strokeWidth = borderWidth
            canvas.drawCircle(
                borderWidth / 2.0f + destinationRadius,
                borderWidth / 2.0f + destinationRadius, destinationRadius,
                paintBorder
            )
            // Shrinking by half the stroke makes the image end where the stroke's inner edge
            // starts, radius 46 in the example above.
            canvas.drawCircle(
                borderWidth / 2.0f + destinationRadius,
                borderWidth / 2.0f + destinationRadius, destinationRadius - borderWidth / 2.0f, paint
            )
        } else canvas.drawCircle(destinationRadius, destinationRadius, destinationRadius, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Border width enters the key rounded to an integer, alongside the color, so border
        // settings take part in the cache key.
        messageDigest.update(
            ("CircleTransform()" + borderWidth.roundToInt() + borderColor).toByteArray(
                UTF_8
            )
        )
    }
}
