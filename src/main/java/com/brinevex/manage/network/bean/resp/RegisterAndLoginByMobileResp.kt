/*
 * Gson maps a JSON reply into this tree by the SerializedName keys: top-level status, message and
 * tokens, plus nested user, profile and OAuth objects.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * Of the status fields only msg is nullable; Gson sets fields by reflection, so an absent key
 * leaves any other property null despite its non-null type.
 */
data class RegisterAndLoginByMobileResp(
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("code")
    val code: Int,
    @SerializedName("token")
    val token: String,
    @SerializedName("onecToken")
    val onecToken: String,
    @SerializedName("data")
    val data: String,
    @SerializedName("user")
    val user: User,
    @SerializedName("userInfo")
    val userInfo: UserInfo,
    @SerializedName("oAuth")
    val oAuth: OAuth

){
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

    data class User(
        @SerializedName("userId")
        val userId: String,
    )

    data class OAuth(
        @SerializedName("token")
        val token: String
    )
}
