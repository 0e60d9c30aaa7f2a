/*
 * Response with message, nullable code and a ChildInfo list under the data key.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class BaseResp(
    @SerializedName("msg") val msg:String,
    @SerializedName("code") val code:Int?,
    @SerializedName("data")
    val data: List<ChildInfo>)
