package com.draletor.app.data.model.bean

/** Picture captcha: the key to send back with the typed code, and the image data. */
data class CaptchaInfo(val key: String, val data: String)
