/*
 * Downloads each URL in a list over HTTP into a file in the directory returned by
 * PlaybackStateCompatApi21.getPhotoDir, then passes that file's path to insertVideoToAlbum and
 * notifyMediaScanner. saveVideoList runs the whole loop on Dispatchers.IO and handles the URLs one
 * after another, while videoSuffix picks each file's extension. The first failure ends the loop
 * with false, and files already saved for earlier URLs stay in place.
 */
package com.valdanor.tormero.common.util

import android.content.Context
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.TextUtils
import com.valdanor.core.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object VideoUtils {

    /**
     * 批量保存视频列表
     */
    suspend fun saveVideoList(videoUrls: List<String>, context: Context): Boolean = withContext(Dispatchers.IO) {
        if (videoUrls.isEmpty()) {
            return@withContext false
        }
        for (videoUrl in videoUrls) {
            val suffix = videoSuffix(videoUrl)
            val dirName = PlaybackStateCompatApi21.getPhotoDir(context)
            if (TextUtils.isEmpty(dirName)) {
                Logger.e("VideoUtils", "invalid dirName $dirName")
                return@withContext false
            }
            // The name is md5Hex of the URL plus the suffix, so the same URL always maps to the
            // same file, and a repeated save overwrites it through FileOutputStream.
            val imgFile = File(dirName, "${PlaybackStateCompatApi21.md5Hex(videoUrl)}${suffix}")
            if (!imgFile.exists()) {
                imgFile.createNewFile()
            }

            val client = OkHttpClient()
            val request = Request.Builder()
                .url(videoUrl)
                .addHeader("Connection", "close")
                .build()

            var response: Response? = null
            var isSuccess = true
            try {
                response = client.newCall(request).execute() ?: return@withContext false
                // A non-2xx status fails the whole call; the finally block still closes the
                // response before the return takes effect.
                if (!response.isSuccessful) {
                    isSuccess = false
                    return@withContext isSuccess
                }
                val body = response.body() ?: return@withContext false
                val input = body.byteStream()
                val fileOutputStream = FileOutputStream(imgFile)
                val buffer = ByteArray(4096)
                while (true) {
                    val ret = input.read(buffer)
                    if (ret == -1) {
                        break
                    }
                    fileOutputStream.write(buffer, 0, ret)
                }
                input.close()
                fileOutputStream.close()
                PlaybackStateCompatApi21.insertVideoToAlbum(context, imgFile.absolutePath)
                PlaybackStateCompatApi21.notifyMediaScanner(context, imgFile.absolutePath)
            } catch (e: IOException) {
                isSuccess = false
                Logger.e("VideoUtils", e)
            } finally {
                response?.close()
            }
            if (!isSuccess) {
                return@withContext isSuccess
            }
        }
        true
    }

    /**
     * Keeps the last path segment with the query and fragment removed and returns it from its last
     * dot, e.g. a/b/clip.webm?t=1 gives .webm; a name with no dot, or whose only dot is at index
     * 0, falls back to .mp4.
     */
    private fun videoSuffix(videoUrl: String): CharSequence {
        val name = videoUrl.substringBefore('?').substringBefore('#')
            .substringAfterLast('/').substringAfterLast('\\')
        val index = name.lastIndexOf(".")
        return if (index > 0) {
            name.subSequence(index, name.length)
        } else {
            ".mp4"
        }
    }
}
