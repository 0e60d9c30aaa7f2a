/*
 * Gson envelope wrapping msg, code and a GetMsgBaseVOResp payload.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class GetMsgBaseResp(
    @SerializedName("msg")
    val msg: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val data: GetMsgBaseVOResp
)
