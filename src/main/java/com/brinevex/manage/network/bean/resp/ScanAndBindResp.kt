package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * 扫码绑定返回
 */
data class ScanAndBindResp(
    @SerializedName("msg")
    val msg: String,
    @SerializedName("code")
    val code: Int
)
