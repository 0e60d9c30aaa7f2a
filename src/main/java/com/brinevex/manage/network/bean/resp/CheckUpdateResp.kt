/*
 * Maps an app update check reply for Gson. Version details can arrive nested under "data" as a
 * VersionInfo or as top-level PascalCase keys such as AppVersion and DownloadAddr. Both shapes map
 * onto this one object, and any keys the reply leaves out stay null. Only msg and code are
 * declared non-nullable.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * mustUpdate is a String rather than a Boolean, so checks on it compare text. Likewise
 * VersionInfo.id and isUpdated receive a JSON 2 or false as the strings "2" and "false".
 */
data class CheckUpdateResp(
    @SerializedName("msg") val msg: String,
    @SerializedName("code") val code: Int,
    @SerializedName("data") val data: VersionInfo?,
    @SerializedName("AppVersion") val appVersion: String?,
    @SerializedName("DownloadAddr") val downloadAddr: String?,
    @SerializedName("IosUrl") val iosUrl: String?,
    @SerializedName("MustUpdate") val mustUpdate: String?,
    @SerializedName("UpdateLog") val updateLog: String?
) {
    /**
     *   "id": 2,
     *         "appVersion": "1.0.0",
     *         "appType": "安卓",
     *         "appDescription": "测试版本用",
     *         "memo": "ces",
     *         "createTime": "2022-07-11 14:44:12",
     *         "updateTime": null,
     *         "isUpdated": false
     *
     */
    data class VersionInfo(
        @SerializedName("id") val id: String?,
        @SerializedName("appVersion") val appVersion: String?,
        @SerializedName("appType") val appType: String?,
        @SerializedName("appDescription") val appDescription: String?,
        @SerializedName("downloadUrl") val downloadUrl: String?,
        @SerializedName("memo") val memo: String?,
        @SerializedName("createTime") val createTime: String?,
        @SerializedName("updateTime") val updateTime: String?,
        @SerializedName("isUpdated") val isUpdated: String?,
    )
}
