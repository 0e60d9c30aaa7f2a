/*
 * Wraps one nullable ParentInfo payload with a response message and a numeric code.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class ParentInfoBase(
    @SerializedName("msg") val msg: String,
    @SerializedName("code") val code: Int,
    @SerializedName("data") val data: ParentInfo?
)
