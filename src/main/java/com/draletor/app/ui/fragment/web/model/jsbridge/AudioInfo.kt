package com.draletor.app.ui.fragment.web.model.jsbridge

import java.io.Serializable

/**
 * Every field is non-null, so each value must be present when building one. The counts are Long
 * and createTime is a String. Serializable lets an instance be put into a Bundle or Intent extra.
 */
data class AudioInfo
/**
 * @param commentID       评论ID
 * @param replyUid        回复人id
 * @param commentUid      父评论人id
 * @param content         评论内容
 * @param countPraise     赞个数
 * @param countDiscuss    评论个数
 * @param sourceType      资源类型
 * @param createTime      创建时间
 * @param parentID        父id
 * @param replyUserNickName   回复昵称
 * @param replyUserAvatar     回复头像
 * @param commentUserNickName 父评论昵称
 * @param commentUserAvatar   父评论头像
 * @param isPraise        是否点赞
 */(

    /**
     * 评论ID
     **/

    var commentID: Long,

    /**
     * 回复人id
     **/
    var replyUid: Long,

    /**
     * 父评论人id
     **/
    var commentUid: Long,

    /**
     * 评论内容
     **/
    var content: String,

    /**
     * 赞个数
     **/
    var countPraise: Long,

    /**
     * 评论个数
     **/
    var countDiscuss: Long,

    /**
     * 资源类型
     **/
    var sourceType: Int,

    /**
     * 创建时间
     **/
    var createTime: String,

    /**
     * 父id
     **/
    var parentID: Long,

    /**
     * 回复昵称
     */
    var replyUserNickName: String,

    /**
     * 回复头像
     */
    var replyUserAvatar: String,

    /**
     * 父评论昵称
     */
    var commentUserNickName: String,

    /**
     * 父评论头像
     */
    var commentUserAvatar: String,

    /**
     * 是否点赞
     */
    var isPraise: Boolean
) : Serializable
