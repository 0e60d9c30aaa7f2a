/*
 * Describes a location response: a code, a message, and a data block with a location status, a
 * step count and a list of location entries.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class GetNewLocationResp(
    @SerializedName("msg") val msg: String,
    @SerializedName("code") val code: Int,
    @SerializedName("data") val `data`: Data
){
    data class Data(
        @SerializedName("locationStatus") val locationStatus: Int = 0,
        @SerializedName("stepCount") val stepCount: Int = 0,
        @SerializedName("locationList") val locationList: List<HomePageDataRespNew.Data.LocationList>
    )
}
