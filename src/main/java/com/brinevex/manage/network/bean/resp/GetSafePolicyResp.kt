/*
 * Gson response beans for the safety policy request, built by mapping the JSON keys named in each
 * SerializedName annotation onto constructor properties. The outer envelope carries a message, a
 * numeric code and one Data payload.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class GetSafePolicyResp(
    @SerializedName("msg") val msg: String,
    @SerializedName("code") val code: Int,
    @SerializedName("data") val data: Data
) {
    /**
     * Policy payload in which only id and userId are typed as nullable; the is-prefixed fields
     * come through as raw Int values.
     */
    data class Data(
        @SerializedName("id") val id: String?,
        @SerializedName("userId") val userId: String?,
        @SerializedName("isMemergencyCall") val isMemergencyCall: Int,
        @SerializedName("isFamilyCall") val isFamilyCall: Int,
        @SerializedName("isDistance") val isDistance: Int,
        @SerializedName("isLight") val isLight: Int,
        @SerializedName("isTimeDuration") val isTimeDuration: Int,
        @SerializedName("isNetworkFilter") val isNetworkFilter: Int,
        @SerializedName("isWalk") val isWalk: Int,
        @SerializedName("emergencyCall") val emergencyCall: String,
        @SerializedName("createTime") val createTime: String,
        @SerializedName("updateTime") val updateTime: String
    ) {
        /**
         * Replaces the data-class generated toString, listing every field in declaration order; a
         * null id or userId is concatenated as the text null.
         */
        override fun toString(): String =
            "GetSafePolicyResp(id=" + id + ", userId=" + userId + ", isMemergencyCall=" + isMemergencyCall +
                ", isFamilyCall=" + isFamilyCall + ", isDistance=" + isDistance + ", isLight=" + isLight +
                ", isTimeDuration=" + isTimeDuration + ", isNetworkFilter=" + isNetworkFilter + ", isWalk=" +
                isWalk + ", emergencyCall=" + emergencyCall + ", createTime=" + createTime + ", updateTime=" +
                updateTime + ")"
    }
}
