/*
 * Gson request body for password reset; all four fields are nullable, and code defaults to null
 * when omitted.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class ResetPasswordReq(
    @SerializedName("username")
    val username: String?,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("uuid")
    val uuid: String?,
    @SerializedName("password")
    val password: String?,
)
