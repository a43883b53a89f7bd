/*
 * Holds one mutable, serializable record of comment, sharing, image and user fields as a Kotlin
 * data class, with no behavior beyond the generated equals, hashCode, toString and copy methods.
 */
package com.draletor.app.ui.fragment.web.model.jsbridge

import com.draletor.app.ui.fragment.create.model.FollowFeedAttachInfo

import java.io.Serializable
import java.util.ArrayList

/**
 * Every property except images has no default and must be passed on construction; Java
 * serialization also needs CommentInfo and FollowFeedAttachInfo to be serializable at runtime.
 */
data class JsBridgeBean(
    var action: Int,
    var aid: Long,
    var commentID: Long,
    var commentInfo: CommentInfo,
    var commentType: Int,
    var grandParentID: Long,
    var parentID: Long,
    var sortType: Int,
    var toUid: Long,
    var uid: String,
    var topicID: String,
    var url: String,
    var title: String,
    var desc: String,
    var shareImg: String,
    var type: String,
    var status: Int,
    var images: ArrayList<FollowFeedAttachInfo>? = null,
    var index: Int,
    var style: String,
    var id: String,
    var userStatus: Int,
) :
    Serializable {

}
