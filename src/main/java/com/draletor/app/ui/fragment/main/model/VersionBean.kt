package com.draletor.app.ui.fragment.main.model

/**
 * 版本资料

 * @property version 最新版本
 * @property publishTime 发布日期
 * @property downloadUrl 下载地址
 * @property minVersion 最低版本
 */
data class VersionBean(
    var version: String,
    var description: String,
    var forceUpdate: String,
    var publishTime: String,
    var downloadUrl: String,
    var minVersion: String
)
