/*
 * Gson-mapped captcha response with nullable msg, code and data fields.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * 获取验证码
 */
data class GetCaptchaCodeWXResp(
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("code")
    val code: Int?,
    @SerializedName("data")
    val data: Data?
) {
    /**
     * Nested payload holding only the uuid, which may be null.
     */
    data class Data(
        @SerializedName("uuid")
        val uuid: String?
    )
}
