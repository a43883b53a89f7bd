/*
 * Holds one topic record and makes it Parcelable by hand, so it can be passed in an Intent or
 * Bundle. writeToParcel writes the fields in constructor order, and CREATOR reads them back in
 * that same order. The two sequences must stay matched field by field.
 */
package com.draletor.app.ui.fragment.me.model

import android.os.Parcel
import android.os.Parcelable

data class TopicBean(
    var id: Long,//话题id
    var name: String,//话题名称
    var description: String,//描述
    var imgUrl: String,//话题图片
    var introduce: String,//介绍
    var initTopicFollow: String,//初始化关注量
    var initTopicCount: String,//初始化帖子数量
    var auditType: String,//审核状态 0 未审核；1 优质；2 不合规
    var createtime: String,//话题创建时间
    var follow: Int,//0 未关注 1 已关注
    var discuss: String,//最新讨论的帖子
    var isFollow: Boolean,//登陆用户 0 未关注 1 已关注
    var isDiscuss: Boolean,//登陆用户 0 未讨论 1 已讨论
    var selected: Boolean
) : Parcelable{
    /**
     * Returning 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return  0
    }

    /**
     * The three Boolean fields go out as ints, 1 for true and 0 for false, because they are
     * written with writeInt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeLong(id)
            writeString(name)
            writeString(description)
            writeString(imgUrl)
            writeString(introduce)
            writeString(initTopicFollow)
            writeString(initTopicCount)
            writeString(auditType)
            writeString(createtime)
            writeInt(follow)
            writeString(discuss)
            writeInt(if (isFollow) 1 else 0)
            writeInt(if (isDiscuss) 1 else 0)
            writeInt(if (selected) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<TopicBean> {
        override fun createFromParcel(parcel: Parcel): TopicBean {
            return parcel.run {
                // The arguments are positional and follow the write order exactly. A field added
                // or moved on only one side shifts every later value. The !! assertions rely on
                // each String field being non-null when it was written.
                TopicBean(
                    readLong(),
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readInt(),
                    readString()!!,
                    readInt() != 0,
                    readInt() != 0,
                    readInt() != 0
                )
            }
        }

        /**
         * The framework fills this array when it reads a typed array of topics.
         */
        override fun newArray(size: Int): Array<TopicBean?> {
            return arrayOfNulls(size)
        }
    }
}
