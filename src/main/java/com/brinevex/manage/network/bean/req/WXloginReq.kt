/*
 * Gson request body for a WeChat login, holding phone, open ID, client type, unique identifier and
 * verification code, all as non-null strings.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class WXloginReq(
    //	手机
    @SerializedName(value = "phone")
    val phone: String,
    //	微信open id
    @SerializedName(value = "openId")
    val openId: String,
    //	openType	客户端类型
    @SerializedName(value = "openType")
    val openType: String,
    //	唯一识别码
    @SerializedName(value = "uuid")
    val uuid: String,
    //	验证码
    @SerializedName(value = "code")
    val code: String,
)
