/*
 * Gson maps a JSON reply into this tree: status, message and onecToken at top level, with the
 * token, OAuth and profile nested under data.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class RegisterAndLoginByWechatResp(
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val data: Data,
    @SerializedName("onecToken")
    val onecToken: String

    ){
    /**
     * oAuth and userInfo are nullable, so a reader must handle either section being absent, while
     * token is typed as always present.
     */
    data class Data(
        @SerializedName("oAuth")
        val oAuth: OAuth?,

        @SerializedName("userInfo")
        val userInfo: UserInfo?,

        @SerializedName("token")
        val token: String
    )

    data class OAuth(
        @SerializedName("openId")
        val openId: String,

        @SerializedName("phone")
        val phone: String,

        @SerializedName("token")
        val token: String
    )

    data class UserInfo(
        @SerializedName("userId")
        val userId: String,

        @SerializedName("headImg")
        val headImg: String,

        @SerializedName("userName")
        val userName: String,

        @SerializedName("phoneNumber")
        val phoneNumber: String
    )
}
