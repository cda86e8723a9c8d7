package com.valdanor.tormero.media.browser

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.media.session.PlaybackStateCompatApi21
import com.valdanor.core.log.Logger
import java.io.File
import java.io.FileOutputStream

/**
 * Saves pictures the user keeps from the media browser into the phone's album.
 */
object AlbumUtil {

    /**
     * Writes the bitmap as a JPEG into the app's photo folder and adds it to the album; returns
     * the album's uri of the picture, or null when it could not be written.
     */
    @JvmStatic
    fun realSavePosterToAlbum(context: Context, bitmap: Bitmap): Uri? {
        // An empty folder path means no photo folder is available, so nothing is written and null
        // comes back.
        val dir = PlaybackStateCompatApi21.getPhotoDir(context)
        if (dir.isEmpty()) {
            Logger.e("AlbumUtil", "no photo folder")
            return null
        }
        val file = File(dir, "poster_" + System.currentTimeMillis() + ".jpg")
        // Any failure, whether writing the file or inserting it into the album, is logged and
        // turns into null.
        return try {
            // use closes the stream even when compress throws; 100 is the highest JPEG quality.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            PlaybackStateCompatApi21.insertImageToAlbum(context, file.absolutePath)
        } catch (e: Exception) {
            Logger.e("AlbumUtil", "save poster failed", e)
            null
        }
    }
}
