package com.brinevex.manage.thirdparty.wx.wxpay

/**
 * The WeChat sns/userinfo profile, with the access token it was read with.
 */
data class WxUserInfo(
    val openid: String?,
    val nickname: String?,
    val sex: Int?,
    val language: String?,
    val city: String?,
    val province: String?,
    val country: String?,
    val headimgurl: String?,
    val privilege: ArrayList<String>?,
    val unionid: String?,
    val accessToken: String?
)
