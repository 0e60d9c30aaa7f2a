/*
 * Holds one parent user record that Gson decodes from JSON. Each @SerializedName gives the exact
 * JSON key, so keys with mixed casing, such as "Position", "IDcard" and "userId", must match the
 * response letter for letter.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable because Gson fills the object reflectively and skips Kotlin's null
 * checks, so any absent key ends up null. Amount and GrowthValue decode as Int, so a fractional
 * JSON number there makes decoding fail.
 */
data class ParentInfo(
    @SerializedName("userId") val userId: String?,
    @SerializedName("userName") val userName: String?,
    @SerializedName("nickName") val nickName: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("phoneNumber") val phoneNumber: String?,
    @SerializedName("sex") val sex: String?,
    @SerializedName("Position") val position: String?,
    @SerializedName("Birthday") val birthday: String?,
    @SerializedName("IDcard") val iDcard: String?,
    @SerializedName("Nation") val nation: String?,
    @SerializedName("UserPassword") val userPassword: String?,
    @SerializedName("UserPhone") val userPhone: String?,
    @SerializedName("QQNo") val qQNo: String?,
    @SerializedName("WxOpenid") val wxOpenid: String?,
    @SerializedName("Email") val email: String?,
    @SerializedName("Addr") val addr: String?,
    @SerializedName("Photo") val photo: String?,
    @SerializedName("headImg") val headImg: String?,
    @SerializedName("Bak") val bak: String?,
    @SerializedName("Amount") val amount: Int?,
    @SerializedName("GrowthValue") val growthValue: Int?,
    @SerializedName("createTime") val createTime: String?,
    @SerializedName("UnionId") val unionId: String?,
)
