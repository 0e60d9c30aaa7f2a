/*
 * Holds a token, an open id and a client id, which Gson writes under the snake_case keys
 * access_token, open_id and client_id.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class GxEduGetUserInfoReq (
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("open_id")
    val openId: String?,
    @SerializedName("client_id")
    val clientId: String?
)
