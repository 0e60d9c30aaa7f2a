/*
 * Models a user-info reply that Gson fills in three nested levels. The outer object holds a ret
 * code and msg beside an optional UserInfo, which in turn holds lists of ExtendInfo role entries
 * and StudentDataInfo student entries. Every field at every level is nullable, so callers must
 * null-check each step down.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class GxEduUserInfoResp(
    @SerializedName("ret")
    val ret: Int?,
    @SerializedName("userInfo")
    val userInfo: UserInfo?,
    @SerializedName("msg")
    val msg: String?
) {
    data class UserInfo(
        @SerializedName("picture")
        val picture: String?,
        @SerializedName("birthday")
        val birthday: String?,
        @SerializedName("phone")
        val phone: String?,
        @SerializedName("sex")
        val sex: Int?,
        @SerializedName("updateTime")
        val updateTime: String?,
        @SerializedName("nickName")
        val nickName: String?,
        @SerializedName("userId")
        val userId: Int?,
        @SerializedName("extendInfo")
        val extendInfo: List<ExtendInfo>?,
        @SerializedName("studentData")
        val studentData: List<StudentDataInfo>?,
        @SerializedName("userType")
        val userType: Int?,
    ) {
        /**
         * One role entry tying the user to an org and school; a missing extendInfo key gives a
         * null list, not an empty one.
         */
        data class ExtendInfo(
            @SerializedName("orgId")
            val orgId: Int?,
            @SerializedName("roleType")
            val roleType: Int?,
            @SerializedName("roleName")
            val roleName: String?,
            @SerializedName("schoolId")
            val schoolId: Int?,
            @SerializedName("roleId")
            val roleId: Int?,
        )

        /**
         * Here userId is a String while UserInfo.userId is an Int, and classId is a Long, so these
         * ids need conversion before they can be compared.
         */
        data class StudentDataInfo(
            @SerializedName("userId")
            val userId: String?,
            @SerializedName("studentName")
            val studentName: String?,
            @SerializedName("sex")
            val sex: Int?,
            @SerializedName("birthday")
            val birthday: String?,
            @SerializedName("kindred")
            val kindred: Int?,
            @SerializedName("updateTime")
            val updateTime: String?,
            @SerializedName("classId")
            val classId: Long?,
        )
    }
}
