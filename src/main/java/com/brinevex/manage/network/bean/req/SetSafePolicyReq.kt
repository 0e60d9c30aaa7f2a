/*
 * Gson request body carrying safe-policy settings: seven Int flags under is-prefixed keys, plus an
 * emergencyCall string and createTime and updateTime strings.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var, so an instance can be edited in place before it is sent; each JSON key
 * matches its property name exactly.
 */
data class SetSafePolicyReq(
    @SerializedName("id")
    var id: String?,
    @SerializedName("userId")
    var userId: String?,
    @SerializedName("isMemergencyCall")
    var isMemergencyCall: Int,
    @SerializedName("isFamilyCall")
    var isFamilyCall: Int,
    @SerializedName("isDistance")
    var isDistance: Int,
    @SerializedName("isLight")
    var isLight: Int,
    @SerializedName("isTimeDuration")
    var isTimeDuration: Int,
    @SerializedName("isNetworkFilter")
    var isNetworkFilter: Int,
    @SerializedName("isWalk")
    var isWalk: Int,
    @SerializedName("emergencyCall")
    var emergencyCall: String,
    @SerializedName("createTime")
    var createTime: String,
    @SerializedName("updateTime")
    var updateTime: String
)
