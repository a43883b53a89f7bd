/*
 * Lets a feed item with nested topic, attachment, user and reposted-item data be passed between
 * Android components as a Parcel. writeToParcel writes every property in declaration order, and
 * CREATOR.createFromParcel reads them back in that same order as positional constructor arguments.
 * Each nullable nested value is preceded by an int flag: 1 means present and 0 means null.
 * Booleans travel as 0/1 ints. Adding, removing or reordering a property means changing the writer
 * and the reader in exactly the same way, or every later read lands on the wrong field.
 */
package com.draletor.app.ui.fragment.create.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Only topicInfo, attach, userInfo and reweetInfo are nullable, and they default to null so
 * callers can leave them out; all other properties must be passed. reweetInfo has this same type,
 * so one entity can carry a chain of reposted entities.
 */
data class FollowFeedEntity(
    var abstract: String,//摘要
    var author: String,//作者
    var bigPic: String,//封面大图
    var columnID: Int,//栏目id
    var countClick: Int,//点击量
    var countCollect: Int,//收藏数量
    var countDiscuss: Int,//评论数量
    var countPraise: Int,//点赞数量
    var countShare: Int,//分享数量
    var createtime: String,//文章创建时间
    var editor: String,//责任编辑
    var fileID: Long,// 文章id
    var isBigPicArticle: Int,//是否大图文章
    var isPraise: Boolean,//是否点赞
    var isTop: Int,//是否置顶
    var keywords: String,//关键词
    var liability: String,
    var publishTime: String,//发布时间
    var lastmodifytime: String,//最后修改时间
    var relPublishTime: String,
    var reporter: String,//记者
    var source: String,//稿件来源
    var title: String,//标题
    var topicInfo: FollowFeedTopicInfo? = null, //话题信息
    var attach: ArrayList<FollowFeedAttachInfo>? = null,//视频、图片等资源描述
    var type: Int,
    var style: Int,//文章样式
    var userInfo: FollowFeedUserInfo? = null,//用户发布信息
    var sourcelink: String,//外链
    var uid: Long,
    var avatar: String,//用户头像
    var nickName: String,//用户昵称
    var subTitle: String,//副标题
    var leadTitle: String,
    var listTitle: String,
    var labels: String,//标签
    var closeDiscuss: Int,//是否关闭评论
    var isExclusive: Int,//是否独家
    var middlePic: String,//中图
    var smallPic: String,//小图
    var countRatio: Int,
    var clickInit: Int,//初始化浏览量
    var reweetInfo: FollowFeedEntity? = null,
    var reweetExit: Int,//标记转播文章是否被删除
    var status: Int,
    var introduce: String,//简介
    var poster: String,
    var content: String,
    var copyright: Int,//是否原创
    var classifyID: Int,//分类id
    var circleType: Int,//朋友圈类型
    var selected: Boolean,//标记该动态是否被选中
    var zhanKai: Boolean,//是否展开
    var maxLine: Int,//最大行数
    var commentID: Long,//该文章评论顶部用户评论id
    var aid: Long,
    var authorID: Long,//作者id
    var sourceType: Long,//来源
    var createTime: String,//创建时间
    var articleType: Long//文章类型

) : Parcelable {

    // Returns 0 because no property is a file descriptor, so no special content flags apply.
    override fun describeContents(): Int {
        return 0;
    }


    // The flags value is passed unchanged into the nested writeToParcel calls so child objects are
    // written with the same options as this one.
    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeString(abstract)
        output.writeString(author)
        output.writeString(bigPic)
        output.writeInt(columnID)
        output.writeInt(countClick)
        output.writeInt(countCollect)
        output.writeInt(countDiscuss)
        output.writeInt(countPraise)
        output.writeInt(countShare)
        output.writeString(createtime)
        output.writeString(editor)
        output.writeLong(fileID)
        output.writeInt(isBigPicArticle)
        // Written as 1 or 0; the reader maps any nonzero int back to true.
        output.writeInt(if (isPraise) 1 else 0)
        output.writeInt(isTop)
        output.writeString(keywords)
        output.writeString(liability)
        output.writeString(publishTime)
        output.writeString(lastmodifytime)
        output.writeString(relPublishTime)
        output.writeString(reporter)
        output.writeString(source)
        output.writeString(title)

        // Nullable members are prefixed with a presence flag
        topicInfo?.let {
            // The flag must come before the nested data because the reader checks it to decide
            // whether to call FollowFeedTopicInfo.CREATOR at all.
            output.writeInt(1)
            it.writeToParcel(output, flags)
        } ?: let { output.writeInt(0) }
        // The attachment list is written as flag 1, then its size, then each element in order. For
        // two attachments the stream holds 1, 2, then two attachment records. An empty list writes
        // 1 then 0 and is read back as an empty list, not as null.
        attach?.let {
            output.writeInt(1)
            output.writeInt(it.size)
            it.forEach { newAttach -> newAttach.writeToParcel(output, flags) }

        } ?: let { output.writeInt(0) }

        output.writeInt(type)
        output.writeInt(style)

        // Uses the same presence-flag layout as topicInfo, placed after type and style because the
        // reader expects it in that position.
        userInfo?.let {
            output.writeInt(1)
            it.writeToParcel(output, flags)
        } ?: let { output.writeInt(0) }


        output.writeString(sourcelink)
        output.writeLong(uid)
        output.writeString(avatar)

        output.writeString(nickName)
        output.writeString(subTitle)
        output.writeString(leadTitle)
        output.writeString(listTitle)
        output.writeString(labels)
        output.writeInt(closeDiscuss)
        output.writeInt(isExclusive)
        output.writeString(middlePic)
        output.writeString(smallPic)
        output.writeInt(countRatio)
        output.writeInt(clickInit)

        // Writes the nested entity in full through this same method, including its own reweetInfo
        // flag. A chain of reposts is therefore written depth-first and ends at the first null.
        reweetInfo?.let {
            output.writeInt(1)
            it.writeToParcel(output, flags)
        } ?: let { output.writeInt(0) }

        output.writeInt(reweetExit)
        output.writeInt(status)
        output.writeString(introduce)
        output.writeString(poster)
        output.writeString(content)
        output.writeInt(copyright)
        output.writeInt(classifyID)
        output.writeInt(circleType)
        output.writeInt(if (selected) 1 else 0)
        output.writeInt(if (zhanKai) 1 else 0)
        output.writeInt(maxLine)
        output.writeLong(commentID)
        output.writeLong(aid)
        output.writeLong(authorID)
        output.writeLong(sourceType)
        output.writeString(createTime)
        output.writeLong(articleType)

    }

    // Android looks up a CREATOR to rebuild instances, so this companion object is that factory.
    companion object CREATOR : Parcelable.Creator<FollowFeedEntity> {
        /**
         * Arguments are read in the order writeToParcel wrote them. Each string is unwrapped with
         * !!, which throws if the Parcel returns null at that position, for example when the data
         * is misaligned.
         */
        override fun createFromParcel(parcel: Parcel): FollowFeedEntity {
            return FollowFeedEntity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else FollowFeedTopicInfo.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else {
                    // The size is read only after a nonzero flag, matching the writer, which
                    // writes the count only when the list exists. The size is also used as the
                    // initial capacity so the list does not grow while the elements are added.
                    val size = parcel.readInt()
                    val list = ArrayList<FollowFeedAttachInfo>(size)
                    repeat(size) { list.add(FollowFeedAttachInfo.CREATOR.createFromParcel(parcel)) }
                    list
                },
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else FollowFeedUserInfo.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() != 0) createFromParcel(parcel) else null,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong()
            )
        }

        /**
         * Creates the typed array Android needs when unparceling arrays; its slots start as null
         * until they are filled.
         */
        override fun newArray(size: Int): Array<FollowFeedEntity?> {
            return arrayOfNulls(size)
        }
    }


}
