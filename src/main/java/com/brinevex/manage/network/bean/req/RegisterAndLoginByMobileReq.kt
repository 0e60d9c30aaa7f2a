/*
 * Gson request body for mobile register-or-login: username and password are required, while code
 * and uuid may be null.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class RegisterAndLoginByMobileReq(
    @SerializedName("code")
    val code: String?,
    @SerializedName("password")
    val password: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("uuid")
    val uuid: String?
)
