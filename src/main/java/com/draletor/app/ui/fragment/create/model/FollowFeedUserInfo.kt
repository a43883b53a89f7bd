/*
 * Parcels a user by writing all thirteen fields in a fixed order, and the creator reads them back
 * in that same order.
 */
package com.draletor.app.ui.fragment.create.model

import android.os.Parcel
import android.os.Parcelable

/** Author of a feed item, or a user in a follow list (id is the list cursor). */
data class FollowFeedUserInfo(
    var avatar: String,
    var introduce: String,
    var isFollow: Int,
    var nickName: String,
    var uid: Long,
    var userStatus: Int,
    var uids: String?,
    var isOpenSharers: Int,
    var fansCount: Int,
    var followCount: Int,
    var id: Long = 0,
    var sex: Int = 0,
    var score: Int = 0
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Any change to this order has to be made to createFromParcel as well, or the fields read back
     * shifted and mismatched.
     */
    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeString(avatar)
        output.writeString(introduce)
        output.writeInt(isFollow)
        output.writeString(nickName)
        output.writeLong(uid)
        output.writeInt(userStatus)
        output.writeString(uids)
        output.writeInt(isOpenSharers)
        output.writeInt(fansCount)
        output.writeInt(followCount)
        output.writeLong(id)
        output.writeInt(sex)
        output.writeInt(score)
    }

    companion object CREATOR : Parcelable.Creator<FollowFeedUserInfo> {
        /**
         * A null avatar, introduce or nickName is read back as an empty string; uids stays
         * nullable.
         */
        override fun createFromParcel(parcel: Parcel) = FollowFeedUserInfo(
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt(), parcel.readString() ?: "",
            parcel.readLong(), parcel.readInt(), parcel.readString(), parcel.readInt(), parcel.readInt(),
            parcel.readInt(), parcel.readLong(), parcel.readInt(), parcel.readInt()
        )

        override fun newArray(size: Int): Array<FollowFeedUserInfo?> = arrayOfNulls(size)
    }
}
