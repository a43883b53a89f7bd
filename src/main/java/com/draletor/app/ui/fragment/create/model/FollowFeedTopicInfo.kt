/*
 * Parcels a topic as its id followed by its nullable name.
 */
package com.draletor.app.ui.fragment.create.model

import android.os.Parcel
import android.os.Parcelable

/** The topic a feed item belongs to. */
data class FollowFeedTopicInfo(
    var id: Int,
    var name: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeInt(id)
        output.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<FollowFeedTopicInfo> {
        /**
         * Reads in write order: id first, then name.
         */
        override fun createFromParcel(parcel: Parcel) = FollowFeedTopicInfo(parcel.readInt(), parcel.readString())

        override fun newArray(size: Int): Array<FollowFeedTopicInfo?> = arrayOfNulls(size)
    }
}
