/*
 * Describes a Gson-mapped response envelope: a numeric code, an optional message, and a data block
 * that pairs user profile details with a token.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class GetNetDataLoadingResp(
    @SerializedName("msg") val msg: String?,
    @SerializedName("code") val code: Int,
    @SerializedName("data") val `data`: Data
){
    /**
     * The token sits beside two user objects, and both objects carry their own userId.
     */
    data class Data(
        @SerializedName("userInfo") val userInfo: UserInfo,
        @SerializedName("user") val user: User,
        @SerializedName("token") val token: String
    )

    /**
     * Profile fields for display and contact: avatar, user name and phone number.
     */
    data class UserInfo(
        @SerializedName("userId") val userId: String,
        @SerializedName("headImg") val headImg: String,
        @SerializedName("userName") val userName: String,
        @SerializedName("phoneNumber") val phoneNumber: String
    )

    data class User(
        @SerializedName("userId") val userId: String
    )
}
