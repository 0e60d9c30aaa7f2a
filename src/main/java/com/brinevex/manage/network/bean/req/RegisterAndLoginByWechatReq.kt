package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

/**
 * 微信登录入参
 */
data class RegisterAndLoginByWechatReq(
    @SerializedName("WeixinCode")
    val code: String?,
)
