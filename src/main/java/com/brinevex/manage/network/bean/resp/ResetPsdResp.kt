/*
 * Gson maps a reply holding only a message and a status code, both nullable.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class ResetPsdResp(
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("code")
    val code: Int?
)
