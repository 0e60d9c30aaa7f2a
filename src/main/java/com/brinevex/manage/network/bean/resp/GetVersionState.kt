/*
 * Gson response bean for the version state request: an envelope of message, code and a single Data
 * record, mapped by SerializedName keys.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class GetVersionState(
    @SerializedName("msg") val msg: String,
    @SerializedName("code") val code: Int,
    @SerializedName("data") val data: Data
) {
    /**
     * versionCode is declared var, the only field here that can be reassigned after parsing.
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
