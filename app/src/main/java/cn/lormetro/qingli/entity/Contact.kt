package cn.lormetro.qingli.entity

import android.os.Parcel
import android.os.Parcelable

class Contact() : Parcelable {
    var id: String = ""
    var name: String = ""
    val phones: ArrayList<String> = ArrayList()

    private constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        parcel.readStringList(phones)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeStringList(phones)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Contact> {
            override fun createFromParcel(parcel: Parcel): Contact = Contact(parcel)
            override fun newArray(size: Int): Array<Contact?> = arrayOfNulls(size)
        }
    }
}
