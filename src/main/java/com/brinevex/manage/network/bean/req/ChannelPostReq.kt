/*
 * Channel post request body carrying device and app details; all five fields are non-null Strings
 * with no defaults, so the caller must supply each one.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class ChannelPostReq(
    @SerializedName("sourceType")
    val sourceType: String,
    @SerializedName("mac")
    val mac: String,
    @SerializedName("systemVersion")
    val systemVersion: String,
    @SerializedName("phoneModel")
    val phoneModel: String,
    @SerializedName("familyVersion")
    val familyVersion: String,
)
