/*
 * A Parcelable collected link, written and read as id, name, link, order, in that order.
 */
package com.draletor.app.data.model.bean

import android.os.Parcel
import android.os.Parcelable

/** A collected outside link. */
data class CollectUrlResponse(val id: Int, val name: String, val link: String, var order: Int) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeInt(id)
        output.writeString(name)
        output.writeString(link)
        output.writeInt(order)
    }

    companion object CREATOR : Parcelable.Creator<CollectUrlResponse> {
        /**
         * Reads in the write order, and null strings come back as empty. order is a var, so the
         * copy can still be changed after reading.
         */
        override fun createFromParcel(parcel: Parcel) =
            CollectUrlResponse(parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt())

        override fun newArray(size: Int): Array<CollectUrlResponse?> = arrayOfNulls(size)
    }
}
