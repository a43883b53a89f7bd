/*
 * A hand-written Parcelable: writeToParcel and createFromParcel go through all sixteen constructor
 * fields in one fixed order. The two orders must match exactly, because a parcel carries no field
 * names.
 */
package com.draletor.app.data.model.bean

import android.os.Parcel
import android.os.Parcelable

/** A collected in-site article; originId is the article's own id. */
data class CollectResponse(
    val chapterId: Int,
    val author: String,
    val chapterName: String,
    val courseId: Int,
    val desc: String,
    val envelopePic: String,
    val id: Int,
    val link: String,
    val niceDate: String,
    val origin: String,
    val originId: Int,
    val publishTime: Long,
    val title: String,
    val userId: Int,
    val visible: Int,
    val zan: Int
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeInt(chapterId)
        output.writeString(author)
        output.writeString(chapterName)
        output.writeInt(courseId)
        output.writeString(desc)
        output.writeString(envelopePic)
        output.writeInt(id)
        output.writeString(link)
        output.writeString(niceDate)
        output.writeString(origin)
        output.writeInt(originId)
        // publishTime is the only long field, so it is written with writeLong; reading it with
        // readInt would shift every later field.
        output.writeLong(publishTime)
        output.writeString(title)
        output.writeInt(userId)
        output.writeInt(visible)
        output.writeInt(zan)
    }

    companion object CREATOR : Parcelable.Creator<CollectResponse> {
        /**
         * The arguments follow the write order, and a null string comes back as empty because the
         * properties are non-null.
         */
        override fun createFromParcel(parcel: Parcel) = CollectResponse(
            parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt(),
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt(), parcel.readString() ?: "",
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt(), parcel.readLong(),
            parcel.readString() ?: "", parcel.readInt(), parcel.readInt(), parcel.readInt()
        )

        /**
         * Gives the platform a typed array for reading several at once; it starts all null.
         */
        override fun newArray(size: Int): Array<CollectResponse?> = arrayOfNulls(size)
    }
}
