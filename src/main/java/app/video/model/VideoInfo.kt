/*
 * Gson-mapped pair of a video URL and its vid, both nullable.
 */
package app.video.model

import com.google.gson.annotations.SerializedName

data class VideoInfo(
        @SerializedName("url")
        val url: String?,
        @SerializedName("vid")
        val vid: String?
)
