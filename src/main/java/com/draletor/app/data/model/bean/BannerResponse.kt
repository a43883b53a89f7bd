/*
 * A Parcelable banner, written and read field by field in one order: id, title, url.
 */
package com.draletor.app.data.model.bean

import android.os.Parcel
import android.os.Parcelable

/** A banner: opens url in the web page. */
data class BannerResponse(val id: Int, val title: String, val url: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeInt(id)
        output.writeString(title)
        output.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<BannerResponse> {
        /**
         * The reads mirror the write order; a null string comes back as empty, because the
         * constructor takes non-null strings.
         */
        override fun createFromParcel(parcel: Parcel) =
            BannerResponse(parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "")

        override fun newArray(size: Int): Array<BannerResponse?> = arrayOfNulls(size)
    }
}
