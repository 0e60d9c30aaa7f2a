/*
 * Holds one banner record read by Gson from JSON, with each property bound to its key through
 * @SerializedName. Every field except type is a nullable string, so an absent key leaves it null.
 * An absent type key leaves type at 0.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * Both positionName/partnerName and position_Name/partner_Name are mapped because they are
 * separate JSON keys. Gson fills whichever pair the response carries.
 */
data class HomeBanner(
    @SerializedName("id")
    val id: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("type")
    val type: Int,
    @SerializedName("imageUrl")
    val imageUrl: String?,
    @SerializedName("positionId")
    val positionId: String?,
    @SerializedName("partnerId")
    val partnerId: String?,
    @SerializedName("showState")
    val showState: String?,
    @SerializedName("showStartTime")
    val showStartTime: String?,
    @SerializedName("showEndTime")
    val showEndTime: String?,
    @SerializedName("tagIds")
    val tagIds: String?,
    @SerializedName("createdTime")
    val createdTime: String?,
    @SerializedName("updatedTime")
    val updatedTime: String?,
    @SerializedName("positionName")
    val positionName: String?,
    @SerializedName("partnerName")
    val partnerName: String?,
    @SerializedName("position_Name")
    val position_Name: String?,
    @SerializedName("partner_Name")
    val partner_Name: String?
)
