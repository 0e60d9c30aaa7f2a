/*
 * Maps the home-screen JSON response onto Gson-bound Kotlin data classes: a msg/code envelope
 * wraps one Data object, and every other class is the element type of a Data field. Each
 * @SerializedName string, not the Kotlin name, decides which JSON key fills a property, so a
 * property can be renamed freely but changing the string changes what is parsed. The classes hold
 * no logic and share no state.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * @Description: 首屏数据
 */
data class HomePageDataRespNew(
    @SerializedName("msg")
    val msg: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        var showTemplate: Boolean = false,
        var showVip: Boolean = false,
        @SerializedName("locationStatus")
        val locationStatus: Int = 0,
        @SerializedName("locationList")
        val locationList: List<LocationList>,
        @SerializedName("sos")
        val sos: Sos?,
        @SerializedName("offlineInfo")
        val offlineInfo: OfflineInfo?,
        @SerializedName("enableTrail")
        val enableTrail: Int,
        @SerializedName("newInstall")
        var newInstall: List<NewInstall>,
        @SerializedName("battery")
        val battery: String,
        @SerializedName("stepCount")
        val stepCount: String,
        @SerializedName("userAppTimeLineList")
        var userAppTimeLineList: MutableList<UserAppTimeLineList>,
        @SerializedName("appUsing")
        var appUsing: AppUsing?,
        @SerializedName("managementList")
        val managementList: List<ManagementList>,
        @SerializedName("userAppTimeList")
        var userAppTimeList: MutableList<UserAppTimeList>
    ) {
        /**
         * One location point, with every numeric-looking value, such as lng, lat, radius and
         * speed, kept as a String. Any arithmetic must parse these values first and handle text
         * that is not a number.
         */
        data class LocationList(
            @SerializedName("lng")
            val lng: String,
            @SerializedName("lat")
            val lat: String,
            @SerializedName("direction")
            val direction: String,
            @SerializedName("height")
            val height: String,
            @SerializedName("pointTime")
            val pointTime: String,
            @SerializedName("radius")
            val radius: String,
            @SerializedName("speed")
            val speed: String,
            @SerializedName("address")
            val address: String,
            @SerializedName("locationType")
            val locationType: String
        )

        /**
         * The single app record behind the nullable appUsing field. Its createTime is a String, so
         * any time comparison needs parsing first.
         */
        data class AppUsing(
            @SerializedName("appName")
            val appName: String,
            @SerializedName("packageName")
            val packageName: String,
            @SerializedName("createTime")
            val createTime: String,
            @SerializedName("icon")
            val icon: String
        )

        /**
         * One entry of the newInstall list, with the same four keys as AppUsing under a different
         * class. Code that handles both types cannot share one type without a conversion.
         */
        data class NewInstall(
            @SerializedName("icon")
            val icon: String,
            @SerializedName("createTime")
            val createTime: String,
            @SerializedName("packageName")
            val packageName: String,
            @SerializedName("appName")
            val appName: String
        )

        /**
         * Each is-prefixed flag is an Int rather than a Boolean, so callers compare it against
         * numeric values. Nothing in this class limits which values those flags may hold.
         */
        data class ManagementList(
            @SerializedName("id")
            val id: String,
            @SerializedName("userId")
            val userId: String,
            @SerializedName("isMemergencyCall")
            val isMemergencyCall: Int,
            @SerializedName("isFamilyCall")
            val isFamilyCall: Int,
            @SerializedName("isDistance")
            val isDistance: Int,
            @SerializedName("isLight")
            val isLight: Int,
            @SerializedName("isTimeDuration")
            val isTimeDuration: Int,
            @SerializedName("isNetworkFilter")
            val isNetworkFilter: Int,
            @SerializedName("isWalk")
            val isWalk: Int,
            @SerializedName("emergencyCall")
            val emergencyCall: String,
            @SerializedName("createTime")
            val createTime: String,
            @SerializedName("updateTime")
            val updateTime: String
        )

        /**
         * A timeline entry whose usedTime is a Long. UserAppTimeList declares its usedTime as an
         * Int, so moving a value from this class into that one needs an explicit conversion and
         * can overflow.
         */
        data class UserAppTimeLineList(
            @SerializedName("id")
            val id: String,
            @SerializedName("userId")
            val userId: String,
            @SerializedName("packageName")
            val packageName: String,
            @SerializedName("usedTime")
            val usedTime: Long,
            @SerializedName("startTimeStr")
            val startTimeStr: String,
            @SerializedName("startTime")
            val startTime: String,
            @SerializedName("appName")
            val appName: String,
            @SerializedName("icon")
            val icon: String,
            @SerializedName("userName")
            val userName: String
        )

        /**
         * Per-app usage record. usedTime is the only var in this class, so it can be changed in
         * place after parsing, while status and isSystem are read-only Int codes.
         */
        data class UserAppTimeList(
            @SerializedName("id")
            val id: String,
            @SerializedName("packageName")
            val packageName: String,
            @SerializedName("appFrom")
            val appFrom: String,
            @SerializedName("appAuthor")
            val appAuthor: String,
            @SerializedName("appName")
            val appName: String,
            @SerializedName("type")
            val type: String,
            @SerializedName("icon")
            val icon: String,
            @SerializedName("status")
            val status: Int,
            @SerializedName("downloadUrl")
            val downloadUrl: String,
            @SerializedName("isSystem")
            val isSystem: Int,
            @SerializedName("usedTime")
            var usedTime: Int,
            @SerializedName("createTime")
            val createTime: String,
            @SerializedName("updateTime")
            val updateTime: String
        )

        /**
         * The nullable sos field holds at most one such record. Every field is a String, including
         * readType, delFlag and pushStatus.
         */
        data class Sos(
            @SerializedName("id")
            val id: String,
            @SerializedName("userId")
            val userId: String,
            @SerializedName("senderId")
            val senderId: String,
            @SerializedName("title")
            val title: String,
            @SerializedName("content")
            val content: String,
            @SerializedName("msgType")
            val msgType: String,
            @SerializedName("readType")
            val readType: String,
            @SerializedName("createTime")
            val createTime: String,
            @SerializedName("delFlag")
            val delFlag: String,
            @SerializedName("pushStatus")
            val pushStatus: String,
            @SerializedName("updateTime")
            val updateTime: String,
            @SerializedName("msgId")
            val msgId: String,
            @SerializedName("headImg")
            val headImg: String
        )

        /**
         * Nullable in Data, so callers must handle an absent offline block. status and policyCode
         * are Int codes, and statusMsg is the accompanying text.
         */
        data class OfflineInfo(
            @SerializedName("status")
            val status: Int,
            @SerializedName("policyCode")
            val policyCode: Int,
            @SerializedName("statusMsg")
            val statusMsg: String,
            @SerializedName("createTime")
            val createTime: String
        )
    }
}
