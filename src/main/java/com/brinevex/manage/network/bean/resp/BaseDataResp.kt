/*
 * Response with message, nullable code and a string data field, bound by JSON keys.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class BaseDataResp(
    @SerializedName("msg") val msg:String,
    @SerializedName("code") val code:Int?,
    @SerializedName("data") val data:String)
