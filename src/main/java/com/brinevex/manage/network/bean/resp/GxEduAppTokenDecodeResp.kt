/*
 * Holds a decoded app token, with Gson mapping the snake_case JSON keys onto these fields; every
 * field is nullable, so a missing key gives null.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class GxEduAppTokenDecodeResp(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("open_id")
    val openId: String?,
    @SerializedName("expires_in")
    val expiresIn: Int?,
    @SerializedName("state")
    val state: String?,
    @SerializedName("scope")
    val scope: String?,
)
