/*
 * Holds a user id plus longitude and latitude, all passed as strings under the keys userId, lng
 * and lat.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class PostParentLocationReq(
    @SerializedName("userId")
    val userId: String,
    @SerializedName("lng")
    val lng: String,
    @SerializedName("lat")
    val lat: String
)
