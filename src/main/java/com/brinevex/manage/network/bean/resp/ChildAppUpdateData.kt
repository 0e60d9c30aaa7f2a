/*
 * Gson model of one per-user app update record, linking a version to a userId with status and
 * alert flags.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * versionCode and isAlert are non-null Ints defaulting to 0, unlike the nullable appUpdateStatus.
 */
data class ChildAppUpdateData(
    @SerializedName("id") val id: String?,
    @SerializedName("versionId") val versionId: String?,
    @SerializedName("versionCode") val versionCode: Int = 0,
    @SerializedName("versionName") val versionName: String?,
    @SerializedName("userId") val userId: String?,
    @SerializedName("appUpdateStatus") val appUpdateStatus: Int?,
    @SerializedName("createTime") val createTime: String?,
    @SerializedName("updateTime") val updateTime: String?,
    @SerializedName("isAlert") val isAlert: Int = 0
)
