/*
 * Parcels an attachment by writing its five fields in the same order as they are read back.
 */
package com.draletor.app.ui.fragment.create.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** A picture or video of a feed item: type 1 image, 2 video; cover is a video's still. */
data class FollowFeedAttachInfo(
    var path: String,
    var type: Int,
    var width: Int,
    var height: Int,
    var cover: String?
) : Parcelable, Serializable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeString(path)
        output.writeInt(type)
        output.writeInt(width)
        output.writeInt(height)
        output.writeString(cover)
    }

    companion object CREATOR : Parcelable.Creator<FollowFeedAttachInfo> {
        /**
         * The reads follow the write order; a null path comes back as an empty string, while cover
         * may stay null.
         */
        override fun createFromParcel(parcel: Parcel) = FollowFeedAttachInfo(
            parcel.readString() ?: "", parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString()
        )

        override fun newArray(size: Int): Array<FollowFeedAttachInfo?> = arrayOfNulls(size)
    }
}
