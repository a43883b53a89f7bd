/*
 * Holds one reply record as a mutable, serializable data class with no logic of its own.
 */
package com.draletor.app.ui.fragment.web.model.jsbridge

import java.io.Serializable

/**
 * All fields are required and non-null; the generated equals and hashCode compare every field,
 * including the counts.
 */
data class Reply(
    var commentID: Int,
    var commentUid: Int,
    var commentUserAvatar: String,
    var commentUserNickName: String,
    var content: String,
    var countDiscuss: Int,
    var countPraise: Int,
    var createTime: String,
    var gid: Int,
    var isPraise: Boolean,
    var parentID: Int,
    var replyUid: Int,
    var replyUserAvatar: String,
    var replyUserNickName: String
) : Serializable
