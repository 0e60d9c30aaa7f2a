package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/***
 * "code": 100,
 * "msg": "ok",
 * "total": "32",
 * "data": {
 */
data class ChildAppUpdateResp(
    @SerializedName("total") val total: String?,
    @SerializedName("data") val data: ChildAppUpdateData,
    @SerializedName("code") val code: Int
)
