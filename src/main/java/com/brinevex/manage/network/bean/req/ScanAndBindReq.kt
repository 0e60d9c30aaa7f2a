/*
 * Gson request body linking an id to a userId, with a required non-null bindState string.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class ScanAndBindReq(
    @SerializedName("id")
    val id: String?,
    @SerializedName("userId")
    val userId: String?,
    @SerializedName("bindState")
    val bindState: String
)
