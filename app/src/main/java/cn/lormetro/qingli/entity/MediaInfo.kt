package cn.lormetro.qingli.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * 图片或视频；时间为毫秒，size 为字节
 */
class MediaInfo() : Parcelable {
    var uri: Uri? = null
    var name: String? = null
    var realPath: String? = null
    var size: Long = 0
    var addedTime: Long = 0
    var modifiedTime: Long = 0

    private constructor(parcel: Parcel) : this() {
        uri = parcel.readParcelable(Uri::class.java.classLoader)
        name = parcel.readString()
        realPath = parcel.readString()
        size = parcel.readLong()
        addedTime = parcel.readLong()
        modifiedTime = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeString(name)
        parcel.writeString(realPath)
        parcel.writeLong(size)
        parcel.writeLong(addedTime)
        parcel.writeLong(modifiedTime)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaInfo> {
            override fun createFromParcel(parcel: Parcel): MediaInfo = MediaInfo(parcel)
            override fun newArray(size: Int): Array<MediaInfo?> = arrayOfNulls(size)
        }
    }
}
