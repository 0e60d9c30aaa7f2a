/*
 * Gson fills this immutable data class from a JSON user record, binding each property through
 * @SerializedName to the key of the same spelling, so renaming a Kotlin property leaves its wire
 * key unchanged.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * All 23 properties are nullable Strings, so a missing or JSON-null key yields null instead of a
 * failure, and a JSON number such as a userId arrives in its text form.
 */
data class WeChatUserResp(
    @SerializedName("searchValue") val searchValue: String?,
    @SerializedName("createBy") val createBy: String?,
    @SerializedName("createTime") val createTime: String?,
    @SerializedName("updateBy") val updateBy: String?,
    @SerializedName("updateTime") val updateTime: String?,
    @SerializedName("remark") val remark: String?,
    @SerializedName("userId") val userId: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("nickName") val nickName: String?,
    @SerializedName("userName") val userName: String?,
    @SerializedName("headImg") val headImg: String?,
    @SerializedName("loginDate") val loginDate: String?,
    @SerializedName("imei1") val imei1: String?,
    @SerializedName("imei2") val imei2: String?,
    @SerializedName("loginId") val loginId: String?,
    @SerializedName("stayType") val stayType: String?,
    @SerializedName("relactive") val relactive: String?,
    @SerializedName("childrenId") val childrenId: String?,
    @SerializedName("phoneModel") val phoneModel: String?,
    @SerializedName("sysVersion") val sysVersion: String?,
    @SerializedName("iccIdNo") val iccIdNo: String?,
    @SerializedName("macAddr") val macAddr: String?,
    @SerializedName("ipAddr") val ipAddr: String?,
)
