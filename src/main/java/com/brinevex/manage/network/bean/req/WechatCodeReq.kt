package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

/**
 * The WeChat auth code handed to the H5 page that binds WeChat.
 */
data class WechatCodeReq(
    @SerializedName("code")
    val code: String
)
