package com.draletor.app.ui.fragment.me.data

import com.draletor.mvvm.base.UserInfo

/** Header row of the zone list; userinfo is replaced in place when the profile arrives. */
class ZoneTopBean {
    var userinfo: UserInfo = UserInfo()
}
