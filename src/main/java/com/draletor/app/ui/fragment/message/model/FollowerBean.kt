/*
 * Holds one follower's avatar, ids, introduction and nickname as mutable properties.
 */
package com.draletor.app.ui.fragment.message.model

data class FollowerBean (
    var avatar: String,
    var followUid: Int,
    var id: Int,
    var introduce: String,
    var nickName: String
)
