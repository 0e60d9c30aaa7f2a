package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * 获取验证码信息实体
 */
data class GetCaptchaCodeResp(
    @SerializedName("msg") val msg: String?,
    @SerializedName("code") val code: Int?,
    @SerializedName("uuid") val uuid: String?
)
