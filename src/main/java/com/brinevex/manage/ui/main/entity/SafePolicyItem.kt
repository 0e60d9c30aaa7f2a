/*
 * Holds one policy entry (two texts, id, type, optional emergency name and checked flag) and
 * writes it to and reads it back from an Android Parcel in one fixed field order.
 */
package com.brinevex.manage.ui.main.entity

import android.os.Parcel
import android.os.Parcelable

data class SafePolicyItem(
    val title: String,
    val subTitle: String,
    var id: String,
    val type: String,
    var emergencyName: String? = null,
    var isChecked: Boolean = false,
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them. The first four use !!, so a null
     * there throws, while emergencyName may come back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subTitle)
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(emergencyName)
        // The flag is stored as one byte, 1 or 0, and the constructor turns it back by comparing
        // it with 0.
        parcel.writeByte(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SafePolicyItem> {
        override fun createFromParcel(parcel: Parcel): SafePolicyItem {
            return SafePolicyItem(parcel)
        }

        override fun newArray(size: Int): Array<SafePolicyItem?> {
            return arrayOfNulls(size)
        }
    }
}
