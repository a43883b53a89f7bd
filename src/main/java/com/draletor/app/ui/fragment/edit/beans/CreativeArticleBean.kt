/*
 * Wraps a single integer id so it can travel between Android components as a Parcelable;
 * writeToParcel stores only that int, and CREATOR reads it back into a new bean.
 */
package com.draletor.app.ui.fragment.edit.beans

import android.os.Parcel
import android.os.Parcelable

data class CreativeArticleBean(
    var aid: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(aid)
    }

    /**
     * Naming the companion object CREATOR gives the class the static CREATOR field that Android's
     * Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<CreativeArticleBean> {
        override fun createFromParcel(parcel: Parcel): CreativeArticleBean {
            return CreativeArticleBean(
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CreativeArticleBean?> {
            return arrayOfNulls(size)
        }
    }
}
