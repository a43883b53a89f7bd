package com.draletor.mvvm.base

import java.io.Serializable

/** The logged-in user as the server sends it; cached as JSON by CacheUtil. */
data class UserInfo(
    var uid: Long = 0,
    var sessionToken: String = "",
    var nickName: String = "",
    var mobile: String = "",
    var email: String = "",
    var avatar: String = "",
    var country: String = "",
    var province: String = "",
    var city: String = "",
    var loginTime: String = "",
    var sessionDeviceID: String = "",
    var introduce: String = "",
    var wechatUnionID: String = "",
    var weboOpenID: String = "",
    var sex: Int = 0,
    var score: Int = 0,
    var isOpenSharers: Int = 0,
    var fansCount: Int = 0,
    var followCount: Int = 0,
    var isFollow: Int = 0
) : Serializable
