/*
 * Reads, writes and applies image EXIF metadata with androidx ExifInterface. getExifInfo copies a
 * fixed list of six camera tags from a file into a map, and setExifInfo writes any such map into a
 * file and saves it. rotateByExif reads the orientation tag and passes the bitmap to rotate when a
 * turn is needed. IOExceptions are logged and absorbed, not rethrown.
 */
package app.common

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import com.valdanor.core.log.Logger
import java.io.IOException

object ExifHelper {
    private val EXIF_TAGS = arrayOf(
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER
    )

    /**
     * A file that cannot be opened yields an empty map, and tags absent from the file are stored
     * with null values; a null path throws NullPointerException, which the catch does not cover.
     */
    fun getExifInfo(imagePath: String?): Map<String, String?> = HashMap<String, String?>(EXIF_TAGS.size).also {
        val exifInterface = try {
            ExifInterface(imagePath!!)
        } catch (e: IOException) {
            Logger.e("ExifInfoHelper", "getExifInfo ", Log.getStackTraceString(e))
            return@also
        }
        EXIF_TAGS.forEach { exif ->
            it[exif] = exifInterface.getAttribute(exif)
        }
    }

    fun setExifInfo(imagePath: String?, exifInfo: Map<String, String?>) {
        val exifInterface = try {
            ExifInterface(imagePath!!)
        } catch (e: IOException) {
            Logger.e("ExifInfoHelper", "setExifInfo failed, ", Log.getStackTraceString(e))
            return
        }
        exifInfo.forEach {
            exifInterface.setAttribute(it.key, it.value)
        }
        // A failed save is only logged, so the caller cannot tell whether the tags reached the
        // file.
        try {
            exifInterface.saveAttributes()
        } catch (e: IOException) {
            Logger.e("ExifInfoHelper", "setExifInfo save failed ", Log.getStackTraceString(e))
        }
    }

    fun rotateByExif(imagePath: String, bitmap: Bitmap?): Bitmap? {
        if (null == bitmap) {
            return null
        }
        // A read failure falls back to ORIENTATION_NORMAL, so the bitmap comes back unchanged.
        val orientation = try {
            ExifInterface(imagePath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: IOException) {
            Logger.e("ExifInfoHelper", "getExifInfo ", Log.getStackTraceString(e))
            ExifInterface.ORIENTATION_NORMAL
        }

        // Mirrored and transposed orientation values also fall to else and return the input bitmap
        // as is.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotate(bitmap, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotate(bitmap, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotate(bitmap, 270f)
            else -> bitmap
        }
    }

    /**
     * Rotates an image by a specified degrees
     */
    fun rotate(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // The result is a new bitmap sized to the rotated bounds, e.g. 400x300 turned 90 degrees
        // gives 300x400; true enables filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
