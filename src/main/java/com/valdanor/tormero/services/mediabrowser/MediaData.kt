/*
 * Carries one media item, made of a preview image URL, a source file URL and a video flag, between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * order of two strings and then one byte, or values land in the wrong properties.
 */
package com.valdanor.tormero.services.mediabrowser

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class MediaData(
    var previewUrl: String?, // 预览图
    var sourceUrl: String?,  // 源多媒体文件
    var isVideo: Boolean
) : Parcelable {
    constructor(`in`: Parcel) : this(
        `in`.readString(),
        `in`.readString(),
        `in`.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(previewUrl)
        dest.writeString(sourceUrl)
        // Stored as 1 or 0, and the constructor reads any nonzero byte as true.
        dest.writeByte(if (isVideo) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaData> {
        override fun createFromParcel(parcel: Parcel): MediaData {
            return MediaData(parcel)
        }

        override fun newArray(size: Int): Array<MediaData?> {
            return arrayOfNulls(size)
        }
    }
}
