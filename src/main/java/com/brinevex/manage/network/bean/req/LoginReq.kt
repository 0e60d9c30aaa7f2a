/*
 * Sends credentials under the keys Username, Password and Vcode; vcode defaults to null, so
 * callers can pass only the first two arguments.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class LoginReq(
    @SerializedName("Username")
    val username: String?,
    @SerializedName("Password")
    val password: String?,
    @SerializedName("Vcode")
    val vcode: String? = null
)
