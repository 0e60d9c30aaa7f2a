/*
 * Captcha code request carrying a phone number and a version, both nullable.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class GetCaptchaCodeReq(
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("version")
    val version: String?
)
