package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

// TODO 返回字段需要明确字段说明
data class GetChildPolicyResp(
    @SerializedName("P")
    val p: String?,
    @SerializedName("S")
    val s: Int?,
    @SerializedName("S1")
    val s1: String?,
    @SerializedName("E")
    val e: Int?,
    @SerializedName("E1")
    val e1: String?,
    @SerializedName("UB")
    val uB: Any?,
    @SerializedName("T")
    val t: Int?
)
