/*
 * Describes one comment as a serializable data class, with ids, author and reply-target details,
 * counts, praise state and nested replies.
 */
package com.draletor.app.ui.fragment.web.model.jsbridge

import com.draletor.mvvm.base.UserInfo

import java.io.Serializable

/**
 * Java serialization of an instance also serializes replyList and commentUserInfo, so their
 * runtime types need to be serializable too.
 */
data class CommentInfo(
    var commentID: Long,
    var countReply: Long,
    var commentUid: Long,
    var replyUid: Long,
    var commentUserAvatar: String,
    var commentUserNickName: String,
    var replyUserNickName: String,
    var replyUserAvatar: String,
    var content: String,
    var parentID: Long,
    var countDiscuss: Int,
    var countPraise: Int,
    var createTime: String,
    var gid: Long,
    var  isPraise : Boolean,
    var replyList:List<Reply>,
    var showHD:Int,
    var status:Int,var commentUserInfo: UserInfo
):
    Serializable
