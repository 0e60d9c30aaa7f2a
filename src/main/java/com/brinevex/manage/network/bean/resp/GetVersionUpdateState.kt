/*
 * Gson response bean for the version update state request, with the same envelope and Data shape
 * as GetVersionState but kept as its own type.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class GetVersionUpdateState(
    @SerializedName("msg") val msg: String,
    @SerializedName("code") val code: Int,
    @SerializedName("data") val data: Data
) {
    /**
     * As in GetVersionState, only versionCode is mutable, so callers can overwrite it after Gson
     * fills the object.
     */
    data class Data(
        @SerializedName("id") val id: String,
        @SerializedName("versionId") val versionId: String,
        @SerializedName("versionCode") var versionCode: Int,
        @SerializedName("userId") val userId: String,
        @SerializedName("appUpdateStatus") val appUpdateStatus: Int,
        @SerializedName("createTime") val createTime: String,
        @SerializedName("updateTime") val updateTime: String
    )
}
