/*
 * Gson models for the home page response, holding a list of HomePageModel entries read from the
 * locationList key and a list of HomePageData items read from userAppTimeList. Each HomePageData
 * has title, content and time text, plus optional nested parts for new installs, usage statistics
 * and a location point.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class HomePageDataResp(
    @SerializedName("locationList") val homePageModels: List<HomePageModel>?,
    @SerializedName("userAppTimeList") val homePageDatas: List<HomePageData>?
) {
    data class HomePageModel(
        @SerializedName("Sort") val sort: String?,
        @SerializedName("Name") val name: String?,
        @SerializedName("Type") val type: String
    )

    /**
     * Gson parses this class through HomePageDataDeserializer instead of reflection, so fields
     * without a SerializedName, such as newInstallList, usageStatistics and locationData, get
     * values only from that adapter or from code that sets them after parsing.
     */
    @JsonAdapter(HomePageDataDeserializer::class)
    data class HomePageData(
        @SerializedName("Title") var title: String? = "",
        @SerializedName("Content") var content: String? = "",
        @SerializedName("TimeStr") var timeStr: String? = "",
        var newInstallList: List<NewInstallAppInfo>? = null,
        var usageStatistics: UsageStatistics? = null,
        var locationData: LocationPoint? = null,
        @SerializedName("Type") var type: String? = "",
        var showTemplate: Boolean = false,
        var showVip: Boolean = false,
    ) {
        data class UsageStatistics(
            @SerializedName("Battery") val battery: String?,
            @SerializedName("StepNumber") val stepNumber: String?,
            @SerializedName("userAppTimeList") val userAppTimeList: List<AppUsageTime>?,
            val showTemplate: Boolean = false,
            var showVip: Boolean = false
        ) {
            /**
             * The JSON key usedTime is read into useTime, and the time arrives as a string, not a
             * number.
             */
            data class AppUsageTime(
                @SerializedName("usedTime") val useTime: String?,
                @SerializedName("appName") val appName: String?,
                @SerializedName("icon") val icon: String?,
                var maxTime: String = ""
            )
        }

        data class LocationPoint(
            @SerializedName("State") val state: String?,
            @SerializedName("Point") val point: Point?
        ) {
            /**
             * Coordinates arrive as strings under Lng and Lat, so they must be converted to
             * numbers before any map or distance use.
             */
            data class Point(
                @SerializedName("Lng") val lng: String?,
                @SerializedName("Lat") val lat: String?
            )
        }

        data class NewInstallAppInfo(
            @SerializedName("PackageName") val packageName: String?,
            @SerializedName("AppName") val appName: String?,
            @SerializedName("AppIco") val appIcon: String?
        )
    }
}
