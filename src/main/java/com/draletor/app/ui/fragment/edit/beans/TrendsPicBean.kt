/*
 * Carries a picture's path, width, height, size and type, all kept as strings, through a Parcel.
 * writeToParcel writes the five fields in declaration order and createFromParcel reads them back
 * in that same order, so changing the order on only one side would put values in the wrong fields.
 */
package com.draletor.app.ui.fragment.edit.beans

import android.os.Parcel
import android.os.Parcelable

data class TrendsPicBean(
    var path: String,
    var width: String,
    var height: String,
    var size: String,
    var type: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(width)
        parcel.writeString(height)
        parcel.writeString(size)
        parcel.writeString(type)
    }



    companion object CREATOR : Parcelable.Creator<TrendsPicBean> {
        /**
         * Each readString is asserted non-null with !!, so a parcel holding a null string at any
         * of these positions throws rather than building a bean.
         */
        override fun createFromParcel(parcel: Parcel): TrendsPicBean {
            return TrendsPicBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TrendsPicBean?> {
            return arrayOfNulls(size)
        }
    }
}
